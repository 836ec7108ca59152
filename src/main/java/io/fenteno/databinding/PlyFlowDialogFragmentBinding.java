/*
 * Binds the ply_flow_dialog_fragment layout: a LinearLayout root, also exposed as
 * plyDialogBackground, plus two FrameLayout children looked up by id. inflate creates the root and
 * passes it to bind. bind resolves the dialog container and then the push container, and throws
 * with the first missing id's resource name if either lookup fails.
 */
package io.fenteno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.fenteno.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlyFlowDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout plyDialogBackground;

  @NonNull
  public final FrameLayout plyDialogContainer;

  @NonNull
  public final FrameLayout plyPushContainer;

  private PlyFlowDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout plyDialogBackground, @NonNull FrameLayout plyDialogContainer,
      @NonNull FrameLayout plyPushContainer) {
    this.rootView = rootView;
    this.plyDialogBackground = plyDialogBackground;
    this.plyDialogContainer = plyDialogContainer;
    this.plyPushContainer = plyPushContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlyFlowDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlyFlowDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ply_flow_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlyFlowDialogFragmentBinding bind(@NonNull View rootView) {
    // id holds the first child id that could not be found, for the error message.
    int id;
    missingId: {
      // The background is the root itself, cast rather than looked up, so no id is checked for it
      // and rootView and plyDialogBackground are always the same object. A root that is not a
      // LinearLayout throws ClassCastException.
      LinearLayout plyDialogBackground = (LinearLayout) rootView;

      id = R.id.ply_dialog_container;
      FrameLayout plyDialogContainer = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (plyDialogContainer == null) {
        break missingId;
      }

      id = R.id.ply_push_container;
      FrameLayout plyPushContainer = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (plyPushContainer == null) {
        break missingId;
      }

      return new PlyFlowDialogFragmentBinding((LinearLayout) rootView, plyDialogBackground,
          plyDialogContainer, plyPushContainer);
    }
    // This is reached only through a break. For example, if ply_dialog_container exists but
    // ply_push_container does not, id still holds R.id.ply_push_container and the message names
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
