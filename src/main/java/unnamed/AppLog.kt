/*
 * Writes log messages to Logcat under one fixed tag, at four levels; warning and error can attach
 * a throwable.
 */
package unnamed

import android.util.Log

/**
 * The app's logger.
 */
object AppLog {
    private const val TAG = "BAS (ZaldeNo)"

    @JvmStatic fun debug(message: String) { Log.d(TAG, message) }
    @JvmStatic fun info(message: String) { Log.i(TAG, message) }
    @JvmStatic @JvmOverloads fun warning(message: String, error: Throwable? = null) { Log.w(TAG, message, error) }
    @JvmStatic @JvmOverloads fun error(message: String, error: Throwable? = null) { Log.e(TAG, message, error) }
}
