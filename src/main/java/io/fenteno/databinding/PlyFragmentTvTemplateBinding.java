/*
 * Binds the ply_fragment_tv_template layout: a FrameLayout root holding a FragmentContainerView, a
 * FrameLayout content area and a loading ProgressBar. Inflation runs through inflate into bind.
 * bind finds the three children in a fixed order and throws a NullPointerException naming the
 * first absent id, so a binding never exists with a null field.
 */
package io.fenteno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentContainerView;

import io.fenteno.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlyFragmentTvTemplateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView childFragment;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final ProgressBar contentLoadingProgress;

  private PlyFragmentTvTemplateBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView childFragment, @NonNull FrameLayout content,
      @NonNull ProgressBar contentLoadingProgress) {
    this.rootView = rootView;
    this.childFragment = childFragment;
    this.content = content;
    this.contentLoadingProgress = contentLoadingProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlyFragmentTvTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlyFragmentTvTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the FrameLayout root rather than parent, and
    // the cast in bind depends on that. Attaching happens afterwards and needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.ply_fragment_tv_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlyFragmentTvTemplateBinding bind(@NonNull View rootView) {
    // id holds the first child id that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.childFragment;
      // Each cast trusts the layout: if the id resolves to a view of another class, bind fails
      // with ClassCastException instead of the missing-view message.
      FragmentContainerView childFragment =
          (FragmentContainerView) ViewBindings.findChildViewById(id, rootView);
      if (childFragment == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (content == null) {
        break missingId;
      }

      id = R.id.contentLoadingProgress;
      ProgressBar contentLoadingProgress =
          (ProgressBar) ViewBindings.findChildViewById(id, rootView);
      if (contentLoadingProgress == null) {
        break missingId;
      }

      return new PlyFragmentTvTemplateBinding((FrameLayout) rootView, childFragment, content,
          contentLoadingProgress);
    }
    // For example, with childFragment and content present but no contentLoadingProgress, id is
    // R.id.contentLoadingProgress when control arrives here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
