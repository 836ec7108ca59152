/*
 * Writes pvid and its source into the bundle's pii sub-bundle, but only when pvid is non-empty and
 * the source is not -1; otherwise the bundle is left untouched.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

public final class PvidBundleWriter implements BundleConsumer {
   public final String pvid;
   public final int pvidSource;
   public PvidBundleWriter(String pvid, int pvidSource) {
      super();
      this.pvid = pvid;
      this.pvidSource = pvidSource;
   }

   @Override
   public final void write(Object value) {
      Bundle bundle = (Bundle) value;
      String pvid = this.pvid;
      if (!TextUtils.isEmpty(pvid)) {
         int source = this.pvidSource;
         if (source != -1) {
            Bundle pii = BundleUtils.getBundle(bundle, "pii");
            // Storing pii back makes the outer bundle hold the very instance filled below,
            // whichever instance getBundle returned.
            bundle.putBundle("pii", pii);
            pii.putString("pvid", pvid);
            pii.putInt("pvid_s", source);
         }
      }
   }
}
