package unnamed

import android.util.Log

object ErrorLogHelper {
    /** Logs "[prefix][message]" under [tag] and to the app's log. */
    fun logError(prefix: String, message: String?, logger: AppLog, tag: String) {
        Log.e(tag, prefix + message)
        logger.error(prefix + message)
    }
}
