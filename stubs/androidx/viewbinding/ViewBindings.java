// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding, not served by the
// registries here): the child lookup that the generated io.fenteno.databinding classes call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
  private ViewBindings() {}

  /** The first view with this id among the root's descendants (the root itself excluded), or null. */
  public static <T extends View> T findChildViewById(int id, View rootView) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) rootView;
    for (int i = 0; i < group.getChildCount(); i++) {
      T view = group.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    return null;
  }
}
