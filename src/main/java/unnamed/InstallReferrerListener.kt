/*
 * Handles the Install Referrer client's connection callbacks. When setup succeeds, it hands a
 * ReferrerFetchTask to InstallReferrerReader's I/O executor, passing it the client, context,
 * preferences and completion callback. Any other response is logged with a readable reason, the
 * connection is ended and the completion callback runs at once. A disconnect only logs and runs
 * the completion callback.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

class InstallReferrerListener(
    private val referrerClient: InstallReferrerClient,
    private val onComplete: (() -> Unit)?,
    private val context: Context,
    private val prefs: SharedPreferences
) : InstallReferrerStateListener {

    /**
     * Always false, so the fetch task is always built with openTargetActivity off.
     */
    private val openTargetActivity = false

    override fun onInstallReferrerServiceDisconnected() {
        AppLog.debug("Install Referrer service disconnected callback received.")
        onComplete?.invoke()
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                // The OK branch does not call onComplete itself; the callback is passed to the
                // task instead.
                val backgroundExecutor = InstallReferrerReader.ioExecutor()
                backgroundExecutor.execute(
                    ReferrerFetchTask(
                        referrerClient = referrerClient,
                        context = context,
                        openTargetActivity = openTargetActivity,
                        prefs = prefs,
                        onComplete = onComplete
                    )
                )
            }
            else -> {
                val errorMessage = when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> "API not supported"
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> "service unavailable"
                    InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> "developer error"
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> "service disconnected"
                    else -> "unknown response code: $responseCode"
                }
                AppLog.debug("Install Referrer: $errorMessage")
                // The connection is closed before onComplete runs, so the callback sees it already
                // ended.
                referrerClient.endConnection()
                onComplete?.invoke()
            }
        }
    }
}
