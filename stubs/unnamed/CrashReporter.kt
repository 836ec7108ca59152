/*
 * Stand-in for Firebase Crashlytics, which no registry here serves: the app's CrashReporter handle.
 * It keeps the collection switch and writes each recorded exception to the log while collection is on.
 */
package unnamed

class CrashReporter private constructor() {
    private var collectionEnabled = true

    fun setCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun recordException(error: Throwable) {
        if (collectionEnabled) AppLog.error("[CrashReporter] ${error.javaClass.simpleName}: ${error.message}", error)
    }

    companion object {
        private val instance = CrashReporter()
        @JvmStatic fun getInstance(): CrashReporter = instance
    }
}
