/*
 * Reacts to the app moving between foreground and background. onStop records the time in a shared
 * timestamp and shared flag, and schedules an upload when the on-disk event file has content.
 * onStart clears both and skips its work on the first call for each instance. On later calls it
 * restarts through the live MainActivity when the time away reached a configurable threshold.
 * Otherwise it reactivates the web view, signals a mismatch between the remote and session
 * entitlement values, and flushes queued events off the main thread.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.work.ExistingWorkPolicy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zaldeno.core.activity.MainActivity
import com.zaldeno.core.workers.AppEventsUploadWorker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Tracks when the app is moved to the foreground.
 */
class AppForegroundObserver(
    private val lifecycleOwner: LifecycleOwner,
    private val context: Context
) : DefaultLifecycleObserver {

    /**
     * State here outlives any single observer, so a new observer still sees the time the previous
     * one recorded in onStop.
     */
    companion object {
        // Shared across instances
        private var backgroundedAt: Long? = null

        /**
         * Set true in onStop and false in onStart; read by other code through isInBackground.
         */
        private var inBackground = false
        fun isInBackground(): Boolean = inBackground
    }

    // Keep a flag to skip the initial start
    private var isInitialStart = true

    /**
     * The other lifecycle callbacks are kept empty on purpose; only start and stop carry
     * behaviour.
     */
    override fun onCreate(owner: LifecycleOwner) { }
    override fun onResume(owner: LifecycleOwner) { }
    override fun onPause(owner: LifecycleOwner) { }
    override fun onDestroy(owner: LifecycleOwner) { }

    override fun onStart(owner: LifecycleOwner) {
        inBackground = false
        // Stays null when no stop was recorded, for example on a cold start, so the restart check
        // below is skipped.
        val away = backgroundedAt?.let { SystemClock.elapsedRealtime() - it }
        // Cleared before the initial-start return so that every start resets the timestamp,
        // including the first one.
        backgroundedAt = null
        // isInitialStart is per instance, so each new observer skips exactly one start.
        if (isInitialStart) {
            isInitialStart = false
            return
        }
        AppLog.info("App is in the foreground")

        AppVisibilityHooks.onForeground()

        // If the app was away past the configured threshold, restart instead of resuming.
        if (away != null) {
            // A missing or non-numeric meta value falls back to 300; a value of 0 or less turns
            // the restart off.
            val thresholdSec = ServerConfig.metaString(context, "com.zaldeno.core.RELOAD_AFTER_BACKGROUND_SECONDS")
                ?.trim()?.toLongOrNull() ?: 300L // default seconds
            // Example: threshold 300 s, away 420000 ms gives 420000 >= 300000, so the app
            // restarts; away 120000 ms resumes normally.
            if (thresholdSec > 0 && away >= thresholdSec * 1000L) {
                val activity = MainActivity.getInstance()
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    AppLog.info("App was in the background for ${away / 1000}s (threshold ${thresholdSec}s) - starting over")
                    // Returning here skips web view activation, the entitlement check and the
                    // event flush for this start.
                    activity.requestRestartOnResume()
                    return
                } else {
                    // With no usable activity, the code only logs and carries on with a normal
                    // resume.
                    Log.w("SDK (ExampleVendor)", "App was away ${away / 1000}s but there is no live MainActivity to restart")
                }
            }
        }

        WebViewFragment.setActive(true)
        WebViewFragment.onAppForeground()

        // Check if entitlement state changed
        try {
            // A difference between the two values is only reported to the web app here; neither
            // value is changed.
            val rcEntitlement = RemoteConfig.getBoolean("is_entitled", false)
            val inGraceEntitlement = AppSession.isEntitled(context)

            if (rcEntitlement != inGraceEntitlement) {
                AppLog.debug("Entitlement state changed from $rcEntitlement to $inGraceEntitlement")

                // Trigger the update in the webview if it exists
                val activity = lifecycleOwner
                if (activity is WebAppHost) {
                    // The fragment is found by the tag string, so the tag used when the fragment
                    // is added must match.
                    val fragment = activity.getSupportFragmentManager().findFragmentByTag("WebViewFragment")
                    if (fragment is WebViewFragment) {
                        AppLog.debug("[WebViewFragment] Sending entitlement update signal to the WebView.")
                        if (WebViewFragment.getWebAppInterface() != null) {
                            WebViewFragment.getWebAppInterface()?.sendEntitlementUpdate()
                        } else {
                            Log.w("SDK (ExampleVendor)", "[WebViewFragment] webAppInterface not initialized yet, cannot send entitlement update")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in the entitlement check is logged and swallowed, so the event flush
            // below still runs.
            Log.e("SDK (ExampleVendor)", "Error checking entitlement expiry: ${e.message}", e)
        }

        // Process queued app events in the background
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher in the owner's lifecycleScope, so the work is cancelled
            // when that lifecycle is destroyed.
            AppEventQueue.flush(context)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        inBackground = true
        // Uses elapsedRealtime, which keeps counting during deep sleep and ignores wall-clock
        // changes, so the away time stays correct.
        backgroundedAt = SystemClock.elapsedRealtime()
        AppLog.info("App is in the background")

        // Notify the web app that the app is paused
        WebViewFragment.getWebAppInterface()?.let {
            AppLog.debug("[WebViewFragment] ⚠️ Notify our webview: Pause app")
            it.notifyPause()
        }

        AppVisibilityHooks.onBackground(context)

        // Schedule an upload if events are pending.
        val pendingFile = File(context.filesDir, "app_events.jsonl")
        // File.length returns 0 both for an empty file and for a missing one, so either case
        // schedules nothing.
        if (pendingFile.length() == 0L) {
            return
        }
        // Each stop with pending events schedules again with the REPLACE policy.
        AppEventsUploadWorker.schedule(context, ExistingWorkPolicy.REPLACE, 0L)
    }
}
