/*
 * Binds the ply_flow_modal_fragment layout, a CoordinatorLayout root with a bottom sheet
 * container, a scrim view and a push container. The inflate overloads inflate the layout and then
 * delegate to bind. bind resolves the three children by id in that order, stops at the first one
 * absent, and builds the binding only when every lookup succeeds.
 */
package io.fenteno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import io.fenteno.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlyFlowModalFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout plyBottomSheetContainer;

  @NonNull
  public final View plyBottomSheetScrim;

  @NonNull
  public final FrameLayout plyPushContainer;

  private PlyFlowModalFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout plyBottomSheetContainer, @NonNull View plyBottomSheetScrim,
      @NonNull FrameLayout plyPushContainer) {
    this.rootView = rootView;
    this.plyBottomSheetContainer = plyBottomSheetContainer;
    this.plyBottomSheetScrim = plyBottomSheetScrim;
    this.plyPushContainer = plyPushContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlyFlowModalFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlyFlowModalFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the CoordinatorLayout itself
    // for bind and parent only lends layout params. The explicit addView then requires parent to
    // be non-null.
    View root = inflater.inflate(R.layout.ply_flow_modal_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlyFlowModalFragmentBinding bind(@NonNull View rootView) {
    // id holds the first child id that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.ply_bottom_sheet_container;
      FrameLayout plyBottomSheetContainer =
          (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (plyBottomSheetContainer == null) {
        break missingId;
      }

      id = R.id.ply_bottom_sheet_scrim;
      // The scrim is kept as a plain View with no cast, so any widget type under this id is
      // accepted; only its absence fails.
      View plyBottomSheetScrim = ViewBindings.findChildViewById(id, rootView);
      if (plyBottomSheetScrim == null) {
        break missingId;
      }

      id = R.id.ply_push_container;
      FrameLayout plyPushContainer = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (plyPushContainer == null) {
        break missingId;
      }

      return new PlyFlowModalFragmentBinding((CoordinatorLayout) rootView,
          plyBottomSheetContainer, plyBottomSheetScrim, plyPushContainer);
    }
    // id is whichever lookup broke out, for example R.id.ply_bottom_sheet_scrim when the container
    // was found but the scrim was not. getResourceName turns it into readable text for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
