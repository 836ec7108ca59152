/*
 * Binds the ply_template_view layout: a FrameLayout root with back-button and main-button groups,
 * each made of a container LinearLayout, an icon and a text, plus a content FrameLayout and a
 * loading ProgressBar. inflate creates the tree and passes its root to bind, which resolves all
 * eight children by id in a fixed order. Any absent child stops the lookup and becomes a
 * NullPointerException naming that id, so every public field of a returned binding is non-null.
 */
package io.fenteno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import io.fenteno.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlyTemplateViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout backButtonContainer;

  @NonNull
  public final AppCompatImageView backButtonIcon;

  @NonNull
  public final TextView backButtonText;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final AppCompatImageView buttonIcon;

  @NonNull
  public final TextView buttonText;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final ProgressBar contentLoadingProgress;

  private PlyTemplateViewBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout backButtonContainer, @NonNull AppCompatImageView backButtonIcon,
      @NonNull TextView backButtonText, @NonNull LinearLayout buttonContainer,
      @NonNull AppCompatImageView buttonIcon, @NonNull TextView buttonText,
      @NonNull FrameLayout content, @NonNull ProgressBar contentLoadingProgress) {
    this.rootView = rootView;
    this.backButtonContainer = backButtonContainer;
    this.backButtonIcon = backButtonIcon;
    this.backButtonText = backButtonText;
    this.buttonContainer = buttonContainer;
    this.buttonIcon = buttonIcon;
    this.buttonText = buttonText;
    this.content = content;
    this.contentLoadingProgress = contentLoadingProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlyTemplateViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlyTemplateViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the FrameLayout root, not parent, comes back for bind. parent only
    // supplies layout params until the optional addView attaches the view, which requires parent
    // to be non-null.
    View root = inflater.inflate(R.layout.ply_template_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlyTemplateViewBinding bind(@NonNull View rootView) {
    // id holds the first child id that could not be found, for the error message.
    int id;
    missingId: {
      // findChildViewById searches beneath rootView, so these ids may sit deeper than direct
      // children. The casts then expect each view's class to match, or bind throws
      // ClassCastException.
      id = R.id.back_button_container;
      LinearLayout backButtonContainer =
          (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (backButtonContainer == null) {
        break missingId;
      }

      id = R.id.back_button_icon;
      // AppCompatImageView is required here, so a plain ImageView under back_button_icon fails the
      // cast.
      AppCompatImageView backButtonIcon =
          (AppCompatImageView) ViewBindings.findChildViewById(id, rootView);
      if (backButtonIcon == null) {
        break missingId;
      }

      id = R.id.back_button_text;
      TextView backButtonText = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (backButtonText == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.button_icon;
      AppCompatImageView buttonIcon =
          (AppCompatImageView) ViewBindings.findChildViewById(id, rootView);
      if (buttonIcon == null) {
        break missingId;
      }

      id = R.id.button_text;
      TextView buttonText = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (buttonText == null) {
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

      // The root is cast to FrameLayout only at this point, after all eight children were found,
      // and the arguments follow the lookup order.
      return new PlyTemplateViewBinding((FrameLayout) rootView, backButtonContainer, backButtonIcon,
          backButtonText, buttonContainer, buttonIcon, buttonText, content, contentLoadingProgress);
    }
    // With eight lookups, the reported id is the first failure in order. For example, it is
    // R.id.back_button_text when back_button_text and button_text are both absent, because the
    // search never reaches button_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
