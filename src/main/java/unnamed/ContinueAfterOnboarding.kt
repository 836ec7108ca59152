package unnamed

import com.zaldeno.core.activity.MainActivity
import kotlinx.coroutines.Deferred

/**
 * Called when the onboarding task completes.
 * Loads ads and proceeds to navigation.
 */
suspend fun LoadingFragment.continueAfterOnboarding(
    webViewPreloadTask: Deferred<Unit>,
) {
    AppLog.debug("[LoadingFragment] Onboarding closed — loading advertisements")

    (activity as? MainActivity)?.loadAds()

    // When the host isn't a MainActivity, ads are skipped and navigation still proceeds.
    AppLog.debug("[LoadingFragment] Proceeding to wait for WebView and navigate")
    waitForWebViewAndNavigate(webViewPreloadTask)
}
