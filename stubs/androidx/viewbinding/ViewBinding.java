// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, not served by the
// registries here): the interface that the generated io.fenteno.databinding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
