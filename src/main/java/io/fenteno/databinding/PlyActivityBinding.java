/*
 * Wraps the ply_activity layout, whose root is itself a FragmentContainerView, so the binding
 * holds that single view under two names. Callers either go through one of the inflate overloads,
 * which end in bind, or call bind on a view they already have.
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

public final class PlyActivityBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView plyFragment;

  private PlyActivityBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView plyFragment) {
    this.rootView = rootView;
    this.plyFragment = plyFragment;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlyActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlyActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ply_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlyActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // plyFragment is the root view itself rather than a child, so it and rootView always refer to
    // the same object; a root of any other type throws ClassCastException here.
    FragmentContainerView plyFragment = (FragmentContainerView) rootView;

    return new PlyActivityBinding((FragmentContainerView) rootView, plyFragment);
  }
}
