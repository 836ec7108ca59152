/*
 * Deprecated interface whose single method is handed a View.
 */
package unnamed;

import android.view.View;

@Deprecated
public interface ViewPreparer {

   void prepareView(View view);
}
