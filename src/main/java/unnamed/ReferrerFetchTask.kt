package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.android.installreferrer.api.InstallReferrerClient

/**
 * Reads the install referrer from a connected client, stores it, closes the connection and signals
 * completion. [openTargetActivity] is handed in by the listener; the read opens nothing.
 */
class ReferrerFetchTask(
    private val referrerClient: InstallReferrerClient,
    private val context: Context,
    private val openTargetActivity: Boolean,
    private val prefs: SharedPreferences,
    private val onComplete: (() -> Unit)?
) : Runnable {
    override fun run() {
        try {
            val referrer = referrerClient.installReferrer.installReferrer.orEmpty()
            prefs.edit().putString(InstallReferrerReader.KEY_REFERRER, referrer).apply()
            AppLog.debug("Install Referrer: $referrer")
        } catch (e: Exception) {
            AppLog.warning("Install Referrer could not be read", e)
        } finally {
            referrerClient.endConnection()
            onComplete?.invoke()
        }
    }
}
