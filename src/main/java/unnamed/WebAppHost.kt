package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.zaldeno.core.webapp.Preferences
import com.zaldeno.core.webapp.Settings

/**
 * The base of the app's activities that host the web app (MainActivity, OnFocusActivity,
 * DeepLinkActivity, ShowInformationFromUrlActivity). The bridge also calls it WebAppActivity,
 * HostActivity and BillingHost. It holds what the page asks of its host through the bridge.
 */
open class WebAppHost : AppCompatActivity() {

    // region Host control for the bridge

    /** Copying from the page is blocked when the manifest says so (meta RESTRICT_COPY). */
    fun areCopyAttemptsRestricted(): Boolean =
        ServerConfig.metaString(this, "com.zaldeno.core.RESTRICT_COPY").let { it == "true" || it == "1" }

    fun includeServerTrafficInCache(): Boolean = RemoteConfig.getBoolean("include_server_traffic_in_cache", false)

    /** The page asks to close the app. */
    fun exit() {
        runOnUiThread { finishAffinity() }
    }

    /** The page asks to be started over. */
    fun restart() {
        runOnUiThread { recreate() }
    }

    var manualLogin = false
        private set
    var manualSignup = false
        private set
    var signOutRequested = false
        private set

    fun toggleManualLogin(on: Boolean) { manualLogin = on }
    fun toggleManualSignup(on: Boolean) { manualSignup = on }
    fun toggleSignOut(on: Boolean) { signOutRequested = on }

    /** The page's stored settings and values. */
    fun getAll(): Map<String, *> = Preferences(this).getAll()

    /** Turns analytics collection on or off; the page's analytics blocker setting follows. */
    fun setAnalyticsEnabled(enabled: Boolean) {
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enabled)
        Preferences(this).setBoolean(Settings.USE_FIREBASE_ANALYTIC_BLOCKER, !enabled)
    }

    // endregion
}

typealias HostActivity = WebAppHost
typealias BillingHost = WebAppHost
