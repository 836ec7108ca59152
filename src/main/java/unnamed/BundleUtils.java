package unnamed;

import android.os.Bundle;

public final class BundleUtils {
    private BundleUtils() {}

    /** The sub-bundle under key, or a new empty one when there is none. */
    public static Bundle getBundle(Bundle bundle, String key) {
        Bundle sub = bundle.getBundle(key);
        return sub == null ? new Bundle() : sub;
    }
}
