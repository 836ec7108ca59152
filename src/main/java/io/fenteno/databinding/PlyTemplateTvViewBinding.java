/*
 * Binds the ply_template_tv_view layout, a FrameLayout root with a content FrameLayout and a
 * loading ProgressBar. The inflate overloads inflate the layout and delegate to bind, which looks
 * up content first and the progress bar second and builds the binding only if both exist.
 */
package io.fenteno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import io.fenteno.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlyTemplateTvViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final ProgressBar contentLoadingProgress;

  private PlyTemplateTvViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content,
      @NonNull ProgressBar contentLoadingProgress) {
    this.rootView = rootView;
    this.content = content;
    this.contentLoadingProgress = contentLoadingProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlyTemplateTvViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlyTemplateTvViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the FrameLayout root rather than parent. The
    // optional addView afterwards is what attaches it, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.ply_template_tv_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlyTemplateTvViewBinding bind(@NonNull View rootView) {
    // id holds the first child id that could not be found, for the error message.
    int id;
    missingId: {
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

      return new PlyTemplateTvViewBinding((FrameLayout) rootView, content, contentLoadingProgress);
    }
    // id names whichever lookup broke out of the block. For example, it is R.id.content when
    // content is absent, even if the progress bar is missing too, since the search stops at the
    // first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
