package com.zaldeno.core.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.View
import com.google.android.play.core.review.ReviewManagerFactory
import com.zaldeno.core.R
import io.fenteno.ext.Fenteno
import unnamed.ActionRunnable
import unnamed.AdCallback
import unnamed.AppConfig
import unnamed.AppLog
import unnamed.DismissHandler
import unnamed.PaywallState
import unnamed.RetryDeepLink
import unnamed.RetargetingCampaign
import unnamed.ReviewCompleteListener
import unnamed.ServerConfig
import unnamed.showInterstitial
import unnamed.WebAppHost
import unnamed.WebViewBillingSupport
import unnamed.WebViewFragment
import unnamed.ZaldeNo

/**
 * Routes incoming deep links to the paywall, ad, review, start-game or main-activity flows.
 */
class DeepLinkActivity : WebAppHost() {
    companion object {
        /**
         * Checks if MainActivity is currently running.
         * Tries getRunningTasks() first, falls back to the top activity
         * of the first app task.
         */
        fun isMainActivityRunning(activityManager: ActivityManager): Boolean {
            // getRunningTasks may throw; the fallback checks only the top activity of the first
            // app task, so a MainActivity lower in that task is not seen.
            return try {
                // At most 10 tasks are checked; a match on either the top or the base activity
                // counts.
                val tasks = activityManager.getRunningTasks(10)
                tasks.any {
                    it.topActivity?.className == MainActivity::class.java.name ||
                    it.baseActivity?.className == MainActivity::class.java.name
                }
            } catch (e: Exception) {
                Log.w("DEMO (DemoVendor)", "Cannot access running tasks, using appTasks fallback")
                val topActivity = activityManager.appTasks.firstOrNull()?.taskInfo?.topActivity?.className
                topActivity == MainActivity::class.java.name
            }
        }

        /**
         * Checks if a deeplink URI is a subscription deep link.
         * Matches "sub" in the URL or the internal://sub form.
         */
        fun isSubDeeplink(data: Uri): Boolean {
            return data.toString().contains("sub") ||
                   (data.host == "internal" && data.path == "/sub")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ServerConfig.orientation(this)

        // If recreated after an activity recreate (rotation, etc.), don't re-run
        // the deeplink flow — we'd re-show paywall / WebView / ads.
        if (savedInstanceState != null) {
            AppLog.info("DeepLinkActivity recreated - deeplink already dispatched, finishing")
            finish()
            return
        }

        // Hide the navigation and status bars
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    // Bars reappear only temporarily on swipe
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        // Show the loading dialog.
        AppLog.info("Show deeplink loading dialog.")
        setContentView(R.layout.fenteno)

        // Handle the deeplink intent
        intent.data?.let { data ->
            handleDeeplink(data)
            // The return skips launchMainOrFinish; handleDeeplink decides on every path whether to
            // finish or launch.
            return // handleDeeplink handles its own finish/launch
        }

        // No deeplink data — launch main activity or finish
        launchMainOrFinish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Unlike onCreate, a new intent always re-runs the whole flow, including storing the link
        // and the retargeting step.
        intent.data?.let { data -> handleDeeplink(data) }
    }

    /**
     * Processes a deeplink URI.
     * Handles retargeting, /sub paywall, Fenteno deeplinks,
     * internal/startgame, interstitial ads, review flow, and fallback navigation.
     */
    internal fun handleDeeplink(data: Uri) {
        // Log all deep link components
        AppLog.debug("Deeplink scheme: ${data.scheme}")
        AppLog.debug("Deeplink host: ${data.host}")
        AppLog.debug("Deeplink path: ${data.path}")
        AppLog.debug("Deeplink query: ${data.query}")
        AppLog.debug("Deeplink fragment: ${data.fragment}")
        AppLog.debug("Full deeplink URL: $data")

        // Store the deep link URL for later retrieval.
        try {
            // Overwritten on each deep link, so only the latest URL is kept; apply() writes
            // asynchronously.
            getSharedPreferences("deeplink_prefs", MODE_PRIVATE)
                .edit()
                .putString("pending_deeplink", data.toString())
                .apply()
            AppLog.info("Stored pending deep link: $data")
        } catch (e: Exception) {
            Log.e("DEMO (DemoVendor)", "Error storing pending deep link", e)
        }

        // Handle retargeting deeplinks (action=retarget&name=X&duration=N)
        if (data.getQueryParameter("action") == "retarget") {
            val campaignName = data.getQueryParameter("name")
            val durationStr = data.getQueryParameter("duration")

            // Both name and duration must be present and non-blank, otherwise no campaign is
            // stored.
            if (!campaignName.isNullOrBlank() && !durationStr.isNullOrBlank()) {
                try {
                    // A non-numeric or out-of-Int-range value such as "7d" throws and is only
                    // logged.
                    val duration = durationStr.toInt()
                    AppLog.debug("Processing retargeting deeplink - Campaign: $campaignName, Duration: $duration days")
                    RetargetingCampaign.storeCampaign(this, campaignName, duration)
                } catch (e: NumberFormatException) {
                    Log.w("DEMO (DemoVendor)", "Invalid duration parameter in retargeting deeplink: $durationStr")
                }
            } else {
                Log.w("DEMO (DemoVendor)", "Missing retargeting parameters in deeplink - name: $campaignName, duration: $durationStr")
            }
        }

        // Check if MainActivity is already running (needed across multiple branches below)
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Checked once here for the Fenteno wait branch; the startgame branch checks again
        // later.
        val isMainActivityRunning = isMainActivityRunning(activityManager)

        // Special handling for sub deeplink in native billing mode:
        // the deep link is just "show the page" — suppress Fenteno paywall.
        if (isSubDeeplink(data) && WebViewBillingSupport.shouldUseNativeBilling(this)) {
            // This branch comes before the Fenteno readiness check, so native billing never
            // waits for Fenteno.
            AppLog.debug("Native billing - /sub deeplink goes to the page")
            WebViewFragment.requestNativePaywall("deeplink", false)
            launchMainOrFinish()
            return
        }

        val useNativeBilling = WebViewBillingSupport.shouldUseNativeBilling(this)

        // Without native billing, wait until Fenteno is ready.
        if (!useNativeBilling) {
            if (!ZaldeNo.isFentenoInitialized()) {
                AppLog.debug("Fenteno not ready yet, starting MainActivity to initialize and then retrying...")
                
                // Start MainActivity if not already running (this will initialize Fenteno)
                if (!isMainActivityRunning) {
                    AppLog.debug("MainActivity not running, starting it to initialize Fenteno")
                    val intent = Intent(this, ServerConfig.mainActivityClass(this))
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance through onNewIntent
                    // instead of stacking a new one.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                }
                
                // Retry after Fenteno should be ready
                val handler = Handler(Looper.getMainLooper())
                // This branch does not call finish(), so the activity stays alive while the retry
                // waits 1000 ms on the main looper.
                handler.postDelayed(RetryDeepLink(2, this, data), 1000)
                return
            }
        }

        // Try to handle deeplink with Fenteno SDK first.
        if (!useNativeBilling) {
            AppLog.info("DeepLinkActivity: Handling Fenteno deeplink: $data")
            // Installed before handleDeeplink so it covers any paywall the call opens; this
            // activity stands in when MainActivity has no instance.
            Fenteno.setDefaultPresentationDismissHandler(
                PaywallState.dismissHandler(MainActivity.getInstance() ?: this, "")
            )
            val trusted = Fenteno.handleDeeplink(data, this)
            // When Fenteno rejects the link, the default handler is replaced and the flow falls
            // through to the internal routes below.
            if(!trusted) {
                Fenteno.setDefaultPresentationDismissHandler(
                    DismissHandler(13)
                )
            }
            if (trusted) {
                AppLog.debug("Deeplink handled by Fenteno: $data")
                // Post an action to run once the paywall is displayed
                PaywallState.post(ActionRunnable(this, 0))
                // Close the deep link activity immediately and return
                finish()
                return
            }
        }

        // Handle internal/startgame deeplink format using base64-encoded home parameter
        if (data.host == "internal" && data.path == "/startgame") {
            try {
                AppLog.debug("Handling internal/startgame deeplink")
                
                // Read the home URL from metadata
                val baseAppUrl = ServerConfig.metaString(this, "com.zaldeno.core.APP_URL")
                // Without APP_URL there is no home to encode, so the app just opens normally.
                if (baseAppUrl.isNullOrEmpty()) {
                    Log.e("DEMO (DemoVendor)", "APP_URL not found in metadata, cannot handle startgame deeplink")
                    launchMainOrFinish()
                    return
                }

                // Base64 encode the home parameter
                val homeEncoded = Base64.encodeToString(baseAppUrl.toByteArray(), Base64.NO_WRAP)

                // Construct the navigation URL directly with base64-encoded home parameter
                val startGameUrl = "https://games.example/leaderbord/?home64=$homeEncoded&lang=${AppConfig.language(this)}"

                // The home URL is Base64-encoded with NO_WRAP, so the query value contains no line
                // breaks.
                AppLog.debug("Navigating to: $startGameUrl")

                // Check if MainActivity is running using the helper function
                val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val isMainActivityRunning = isMainActivityRunning(activityManager)

                if (isMainActivityRunning) {
                    // MainActivity is running, send it to the URL directly
                    AppLog.info("MainActivity is running, navigating to URL directly")

                    try {
                        val intent = Intent(this, ServerConfig.mainActivityClass(this))
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        intent.putExtra("navigate_to_url", startGameUrl)
                        startActivity(intent)
                    } catch (e: Exception) {
                        Log.e("DEMO (DemoVendor)", "Error navigating to URL in MainActivity", e)
                    }
                    // finish() runs even when starting MainActivity failed.
                    finish()
                } else {
                    // MainActivity is not running, start it first
                    AppLog.info("MainActivity not running, starting it first")
                    // launchMainWithUrl finishes this activity itself.
                    launchMainWithUrl(startGameUrl)
                }
            } catch (e: Exception) {
                Log.e("DEMO (DemoVendor)", "Error handling startgame deeplink", e)
                // Any failure in this branch still opens the app, without the start URL.
                launchMainOrFinish()
            }
        } else if (data.toString().contains("interstitial") ||
                   (data.host == "internal" && data.path == "/interstitial")) {
            // Handle deeplinks for showing interstitial ads.
            // `skipLoader=1` is passed on to the interstitial display.
            val skipLoader = data.getQueryParameter("skipLoader") == "1"
            AppLog.info("Show interstitial ad (skipLoader=$skipLoader)")
            // This branch does not finish the activity itself.
            AppConfig.showInterstitial(this, AdCallback(12, this), skipLoader)
        } else if (data.toString().contains("leave-a-review") ||
                   (data.host == "internal" && data.path == "/leave-a-review")) {
            // Falls back to this activity as the context when applicationContext is null.
            val reviewManager = ReviewManagerFactory.create(applicationContext ?: this)
            val request = reviewManager.requestReviewFlow()
            // No finish() on this path either.
            request.addOnCompleteListener(ReviewCompleteListener(17, reviewManager, this))
        } else {
            // Fallback: check if it's a sub deeplink and show paywall
            if (isSubDeeplink(data)) {
                // Post an action to run after the paywall is displayed, then show the paywall
                PaywallState.post(ActionRunnable(this, 1))
                PaywallState.showPaywall(this, "premium_button")
            } else {
                // Last fallback - just open the app
                launchMainOrFinish()
            }
        }
    }

    /**
     * Launches MainActivity if it isn't already running, then finishes this activity.
     */
    internal fun launchMainOrFinish() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val task = activityManager.appTasks.firstOrNull()
        // Only the log line below uses the task lookup.
        val isMainActivityRunning = isMainActivityRunning(activityManager)
        // If MainActivity already runs, this activity just closes and the current screen stays in
        // place.
        if (isMainActivityRunning) {
            AppLog.info("MainActivity is already running. Finishing this activity.")
            finish()
        } else {
            val topActivity = task?.taskInfo?.topActivity?.className
            AppLog.info("MainActivity is not running, but $topActivity. Starting the target activity.")

            val intent = Intent(this, ServerConfig.mainActivityClass(this))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        }
    }

    /**
     * Launches MainActivity with a URL to navigate to, then finishes this activity.
     */
    private fun launchMainWithUrl(url: String) {
        try {
            val intent = Intent(this, ServerConfig.mainActivityClass(this))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("navigate_to_url", url)
            startActivity(intent)
            finish()
        } catch (e: Exception) {
            Log.e("DEMO (DemoVendor)", "Error starting MainActivity and navigating", e)
            // If launching with the URL fails, MainActivity is started without it, or this
            // activity simply finishes when MainActivity already runs.
            launchMainOrFinish()
        }
    }
}
