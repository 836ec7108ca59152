/*
 * Binds the ply_activity_webview layout, whose ConstraintLayout root holds a progress bar, a
 * toolbar and a web view. The inflate overloads produce the root view and hand it to bind. bind
 * looks up each child by id in a fixed order and builds the immutable binding only when all three
 * are found; otherwise it throws, naming the first missing id.
 */
package io.fenteno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.fenteno.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlyActivityWebviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webView;

  private PlyActivityWebviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlyActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlyActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent's layout params apply while returning the
    // inflated root itself rather than parent. When attachToParent is true, the view is added by
    // hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.ply_activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlyActivityWebviewBinding bind(@NonNull View rootView) {
    // id holds the first child id that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(id, rootView);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = (WebView) ViewBindings.findChildViewById(id, rootView);
      if (webView == null) {
        break missingId;
      }

      return new PlyActivityWebviewBinding((ConstraintLayout) rootView, progressBar, toolbar,
          webView);
    }
    // This is reached only through a break, so id is the last id assigned: for example
    // R.id.toolbar when the progress bar was found but the toolbar was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
