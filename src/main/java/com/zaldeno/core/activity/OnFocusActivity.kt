package com.zaldeno.core.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import unnamed.AppConfig
import unnamed.AppLog
import unnamed.AppOpenAds
import unnamed.AppOpenCallback
import unnamed.PaywallCallback
import unnamed.PaywallOverlayAction
import unnamed.PaywallState
import unnamed.ServerConfig
import unnamed.WebAppHost
import unnamed.WebViewBillingSupport
import unnamed.WebViewFragment

/**
 * OnFocusActivity that manages the App Open advertisement and the "onfocus" paywall.
 */
class OnFocusActivity : WebAppHost() {

    /**
     * Recreation and an already visible pay screen end this early; otherwise it shows the App Open
     * ad, opens MainActivity, or shows the onfocus paywall.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.debug("Started OnFocusActivity. Show loading dialog.")
        requestedOrientation = ServerConfig.orientation(this)

        // If recreated after an activity recreate (rotation, etc.), don't re-run
        // the ad/paywall logic — we'd double-show.
        if (savedInstanceState != null) {
            AppLog.info("OnFocusActivity recreated - ad/paywall already dispatched, finishing")
            finish()
            return
        }

        // Check if pay screen is already visible - if so, skip ad completely
        if (PaywallState.isVisible()) {
            AppLog.info("Pay screen is already visible. Skipping OnFocusActivity (no ad, no paywall).")
            finish()
            return
        }

        // Under native billing the Fenteno onfocus paywall is not requested here.
        val useNative = WebViewBillingSupport.shouldUseNativeBilling(this)

        // If use native then don't show it.
        if (!useNative) {
            // Request the "onfocus" paywall
            PaywallState.showPaywallOrDefer("onfocus", PaywallCallback(3))
        }

        // Hide the navigation and status bars
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    // Bars reappear only temporarily on swipe
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        if (!AppConfig.shouldSkipAds(this)) {
            // App Open advertisement
            AppLog.debug("Show AppOpen advertisement if available.")
            // This branch does not finish the activity itself.
            AppOpenAds.showAppOpen(this, AppOpenCallback(useNative, 1, this))
        } else if (useNative) {
            // Native billing: open MainActivity if needed.
            launchMainAndFinish()
        } else {
            showPaywallOverlay()
        }
    }

    /**
     * Starts MainActivity only when no live instance exists; otherwise it just closes so the
     * existing screen resumes.
     */
    internal fun launchMainAndFinish() {
        // Request the native paywall unless ads are skipped
        if (!AppConfig.shouldSkipAds(this)) {
            WebViewFragment.requestNativePaywall("onfocus", false)
        }

        val activity = MainActivity.getInstance()
        // A finishing or destroyed instance counts as absent.
        if(activity == null || activity.isFinishing || activity.isDestroyed) {
            val intent = Intent(this, ServerConfig.mainActivityClass(this))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }

        finish()
    }

    /**
     * Show the onfocus paywall as an overlay on MainActivity.
     * If MainActivity doesn't exist, start it instead.
     */
    internal fun showPaywallOverlay() {
        // Check visibility again right before showing the paywall.
        if (PaywallState.isVisible()) {
            AppLog.info("Pay screen is already visible. Skipping.")
            finish()
            return
        }

        val existingActivity = MainActivity.getInstance()

        if (existingActivity != null &&
            !existingActivity.isFinishing &&
            !existingActivity.isDestroyed) {
            // MainActivity exists - just show the paywall overlay
            AppLog.debug("MainActivity exists - showing onfocus paywall as overlay")
            // Post an action to run after the paywall is displayed
            PaywallState.post(PaywallOverlayAction(17, this))
            // The paywall is shown on MainActivity, not on this activity, which finishes right
            // after.
            PaywallState.showPaywall(existingActivity, "onfocus")
            finish()
        } else {
            // MainActivity doesn't exist - start it and let it handle the paywall
            AppLog.debug("MainActivity doesn't exist - starting it first")
            val intent = Intent(this, ServerConfig.mainActivityClass(this))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // On this path no onfocus paywall is shown here.
            startActivity(intent)
            finish()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
