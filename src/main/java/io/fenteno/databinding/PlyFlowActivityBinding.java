/*
 * Wraps the ply_flow_activity layout, whose root is a single FragmentContainerView that the
 * binding exposes both as its root and as flowFragmentContainer. Both inflate overloads end in
 * bind, which only checks for null and casts.
 */
package io.fenteno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

import io.fenteno.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class PlyFlowActivityBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView flowFragmentContainer;

  private PlyFlowActivityBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView flowFragmentContainer) {
    this.rootView = rootView;
    this.flowFragmentContainer = flowFragmentContainer;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlyFlowActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlyFlowActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated container rather than parent, as
    // bind requires. Attaching is done separately, and with attachToParent true a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.ply_flow_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlyFlowActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView flowFragmentContainer = (FragmentContainerView) rootView;

    return new PlyFlowActivityBinding((FragmentContainerView) rootView, flowFragmentContainer);
  }
}
