/*
 * Sends error and warning messages with their throwables to the Android log, both under the one
 * tag "Ads".
 */
package unnamed;

import android.util.Log;

/** Logs of the ads SDK. */
public final class LogUtil {
    private LogUtil() {}

    public static void error(String message, Throwable error) {
        Log.e("Ads", message, error);
    }

    public static void warn(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
