package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * The splash screen's update check over Play In-App Updates. When the store has a newer version,
 * the update button (to the store page) and the skip text are shown and the check reports true;
 * the skip text then calls onSkip. No update, or a failed check, reports false.
 */
class AppUpdateChecker(private val activity: Activity) {

    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)

    suspend fun checkForUpdate(updateButton: Button?, skipUpdateText: TextView?, onSkip: () -> Unit): Boolean {
        val info = try {
            checkForUpdates() as? AppUpdateInfo
        } catch (e: Exception) {
            AppLog.warning("Failed to check for updates: ${e.message}")
            null
        }
        if (info?.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return false
        AppLog.info("App update available")
        updateButton?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
            }
        }
        skipUpdateText?.apply {
            visibility = View.VISIBLE
            setOnClickListener { onSkip() }
        }
        return true
    }

    fun hideUpdateUi(progressBar: ProgressBar?, statusText: TextView?, updateButton: Button?, skipUpdateText: TextView?) {
        updateButton?.visibility = View.GONE
        skipUpdateText?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        statusText?.visibility = View.VISIBLE
    }
}
