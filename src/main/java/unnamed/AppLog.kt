package unnamed

import android.util.Log

/**
 * The app's logger. The code calls it under several names (AppLogger, BasLogger, CoreLogger, SdkLogger):
 * those are aliases of this one object.
 */
object AppLog {
    private const val TAG = "BAS (ZaldeNo)"

    @JvmStatic fun debug(message: String) { Log.d(TAG, message) }
    @JvmStatic fun d(message: String) = debug(message)
    @JvmStatic fun log(message: String) = debug(message)
    @JvmStatic fun info(message: String) { Log.i(TAG, message) }
    @JvmStatic fun logNotice(message: String) = info(message)
    @JvmStatic @JvmOverloads fun warning(message: String, error: Throwable? = null) { Log.w(TAG, message, error) }
    @JvmStatic @JvmOverloads fun warn(message: String, error: Throwable? = null) = warning(message, error)
    @JvmStatic @JvmOverloads fun w(message: String, error: Throwable? = null) = warning(message, error)
    @JvmStatic @JvmOverloads fun error(message: String, error: Throwable? = null) { Log.e(TAG, message, error) }
    @JvmStatic @JvmOverloads fun e(message: String, error: Throwable? = null) = error(message, error)
}

typealias AppLogger = AppLog
typealias BasLogger = AppLog
typealias CoreLogger = AppLog
typealias SdkLogger = AppLog
