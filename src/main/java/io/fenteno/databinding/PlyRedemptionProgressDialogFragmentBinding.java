/*
 * Binds the ply_redemption_progress_dialog_fragment layout, a LinearLayout root holding a progress
 * bar, a message text and a title text. inflate builds the view tree and hands the root to bind.
 * bind resolves the bar, then the message, then the title, and either returns a binding with all
 * of them set or throws naming the first id it could not find.
 */
package io.fenteno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.fenteno.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlyRedemptionProgressDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar redemptionProgressBar;

  @NonNull
  public final TextView redemptionProgressMessage;

  @NonNull
  public final TextView redemptionProgressTitle;

  private PlyRedemptionProgressDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar redemptionProgressBar, @NonNull TextView redemptionProgressMessage,
      @NonNull TextView redemptionProgressTitle) {
    this.rootView = rootView;
    this.redemptionProgressBar = redemptionProgressBar;
    this.redemptionProgressMessage = redemptionProgressMessage;
    this.redemptionProgressTitle = redemptionProgressTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlyRedemptionProgressDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlyRedemptionProgressDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent but attachToRoot false lets parent shape the root's layout params while the
    // call still returns the root itself. When attachToParent is true, addView attaches it, and a
    // null parent fails there.
    View root = inflater.inflate(R.layout.ply_redemption_progress_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlyRedemptionProgressDialogFragmentBinding bind(@NonNull View rootView) {
    // id holds the first child id that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.redemption_progress_bar;
      // Lookup order matters only for the error: if several children are absent, the exception
      // reports the earliest in this sequence, so a missing bar hides a missing title.
      ProgressBar redemptionProgressBar =
          (ProgressBar) ViewBindings.findChildViewById(id, rootView);
      if (redemptionProgressBar == null) {
        break missingId;
      }

      id = R.id.redemption_progress_message;
      TextView redemptionProgressMessage = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (redemptionProgressMessage == null) {
        break missingId;
      }

      id = R.id.redemption_progress_title;
      TextView redemptionProgressTitle = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (redemptionProgressTitle == null) {
        break missingId;
      }

      return new PlyRedemptionProgressDialogFragmentBinding((LinearLayout) rootView,
          redemptionProgressBar, redemptionProgressMessage, redemptionProgressTitle);
    }
    // Only a break leads here, so id holds the failed lookup: for example
    // R.id.redemption_progress_message when the bar was found but the message was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
