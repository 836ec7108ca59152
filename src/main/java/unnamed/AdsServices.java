/*
 * One shared instance holds a replaceable error reporter, which by default logs each report as a
 * warning.
 */
package unnamed;

import android.util.Log;

/** The ads SDK's shared services. */
public final class AdsServices {
    public static final AdsServices INSTANCE = new AdsServices();

    public ErrorReporter errorReporter = (tag, error) -> Log.w("Ads", tag, error);

    public interface ErrorReporter {
        void report(String tag, Throwable error);
    }
}
