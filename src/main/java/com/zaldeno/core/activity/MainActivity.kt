package com.zaldeno.core.activity

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.calrodor.deviceinfo.DataCollector
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import unnamed.ActivityResultDispatcher
import unnamed.AlarmMonitor
import unnamed.AppConfig
import unnamed.AppLog
import unnamed.BannerAd
import unnamed.BannerLoadListener
import unnamed.CrashReporter
import unnamed.DeviceState
import unnamed.LoadingFragment
import unnamed.NetworkProbe
import unnamed.NetworkStateCallback
import unnamed.NoInternetGate
import unnamed.NotificationScheduler
import unnamed.PaywallState
import unnamed.PermissionRequester
import unnamed.PremiumStatus
import unnamed.PushRegistrar
import unnamed.R
import unnamed.RecordingMonitor
import unnamed.RemoteConfig
import unnamed.ServerConfig
import unnamed.SmallBannerLoadListener
import unnamed.ToastUtils
import unnamed.WebAppHost
import unnamed.WebViewFragment
import unnamed.JsBridge
import unnamed.WindowHelper
import unnamed.OnFocusTrigger
import unnamed.reloadInterstitialAd

class MainActivity : WebAppHost() {
    private var lastBannerAction: String = ""
    private var restartOnResume = false
    private var banner: BannerAd? = null
    private var smallBanner: BannerAd? = null
    private var bannerListenersRegistered = false
    private var cameraLauncher: ActivityResultLauncher<Intent>? = null
    private var galleryLauncher: ActivityResultLauncher<Intent>? = null
    private var photoPickerLauncher: ActivityResultLauncher<Intent>? = null
    private var audioPermissionLauncher: ActivityResultLauncher<String>? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var connectivityHeartbeatJob: Job? = null
    private var networkCheckJob: Job? = null
    private var currentBackgroundColor: Int = Color.WHITE
    private var webBackgroundColorSet = false
    private var isWebFullscreen = false  // Pure Android fullscreen mode for web content
    var isConnected = true
    private var continueWithoutNetwork = false

    private var wakeLock: PowerManager.WakeLock? = null

    val noInternetGate: NoInternetGate by lazy { NoInternetGate(this, ::onConnectionRestored) { continueWithoutConnection(this) } }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPress(this@MainActivity)
        }
    }

    fun getInitialUrl(): String {
        // Check for navigate_to_url first (from deeplinks)
        return try {
            if (intent != null && intent.hasExtra("navigate_to_url")) {
            val navigateUrl = intent.getStringExtra("navigate_to_url")
            if (!navigateUrl.isNullOrEmpty()) {
                AppLog.debug("[MainActivity] Using navigate_to_url from deeplink: $navigateUrl")
                return navigateUrl
            }
        }

            // Fall back to normal URL logic
            val cameFromNotification = intent != null && intent.hasExtra("url")
            var notificationUrl: String? = null

            if (cameFromNotification) {
                notificationUrl = intent.getStringExtra("url")
            }

            var url = if (cameFromNotification && !notificationUrl.isNullOrEmpty()) notificationUrl!! else AppConfig.getAppUrl(this)

            if (intent != null && intent.hasExtra("alarm")) {
                val alarm = intent.getStringExtra("alarm")
                if (alarm != null) {
                    AppLog.debug("[MainActivity] Received alarm ID: $alarm")
                }

                val paramSeparator = if (url.contains("?", true)) "&" else "?"
                url = "$url$paramSeparator" + "alarm=" + intent.getStringExtra("alarm")
            }

            AppLog.debug("[MainActivity] Using url: $url")
            url
        } catch (e: BadParcelableException) {
            // Handle malformed parcels in intent extras gracefully
            Log.w("WSK (WebShellKit)", "BadParcelableException reading intent extras, using default URL", e)
            AppConfig.getAppUrl(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Results claimed by a registered handler stop here
        if (ActivityResultDispatcher.handle(requestCode, resultCode, intent)) {
            return
        }

        if (requestCode == 200) {
            if (resultCode == RESULT_CANCELED) {
                if (intent == null) {
                    ToastUtils.show(
                        this,
                        getString(R.string.failed_to_add_sticker_pack),
                        Toast.LENGTH_SHORT
                    )
                    return
                }
                val validationError = intent.getStringExtra("validation_error")
                if (validationError != null) {
                    Log.e(
                        "WSK (WebShellKit)",
                        "[MainActivity] Whatsapp Validation failed: $validationError"
                    )
                }
            }
        } else {
            // Forward all other results to the WebViewFragment's chrome client
            val chromeClient = (supportFragmentManager.findFragmentByTag("WebViewFragment") as? WebViewFragment)
                ?.let { WebViewFragment.getWebChromeClient() }
            chromeClient?.dispatchActivityResult(requestCode, resultCode, intent)
        }
    }

    fun deliverActivityResult(result: ActivityResult, source: String) {
        AppLog.debug("[MainActivity] handleActivityResult called from $source with resultCode: ${result.resultCode}")
        val chromeClient = (supportFragmentManager.findFragmentByTag("WebViewFragment") as? WebViewFragment)
            ?.let { WebViewFragment.getWebChromeClient() }
        chromeClient?.handleActivityResult(result, source)
    }

    private var lastJsNotReadyHandledAt = 0L

    fun handleJsNotReady() {
        try {
            if (isFinishing || isDestroyed) {
                Log.w(
                    "WSK (WebShellKit)",
                    "[MainActivity] Activity is finishing or destroyed, cannot handle JS not ready"
                )
                return
            }

            // Debounce: handle at most once every 5 seconds
            val now = System.currentTimeMillis()
            if (now - lastJsNotReadyHandledAt < 5000L) {
                AppLog.debug("[MainActivity] handleJsNotReady debounced (already handled ${now - lastJsNotReadyHandledAt}ms ago)")
                return
            }
            lastJsNotReadyHandledAt = now

            if (isConnected) {
                Log.w(
                    "WSK (WebShellKit)",
                    "[MainActivity] 🔄 JS not ready but network is connected (slow connection) - restarting silently"
                )
                isLoaded = false
                // Restart LoadingFragment silently (it will hide WebView, reset states, and reconnect)
                restartLoadingFragment()
            } else {
                Log.w(
                    "WSK (WebShellKit)",
                    "[MainActivity] 🔄 JS not ready and network is disconnected - showing error dialog"
                )
                isLoaded = false

                // Switch UI back to loading mode
                val webViewFragment =
                    supportFragmentManager.findFragmentByTag("WebViewFragment")
                val loadingFragment =
                    supportFragmentManager.findFragmentByTag("LoadingFragment")
                if (webViewFragment != null && loadingFragment != null) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.hide(webViewFragment)
                    transaction.show(loadingFragment)
                    transaction.commitNow()
                }
                showNoInternetBanner("js_not_ready")
            }
        } catch (e: Exception) {
            Log.e("WSK (WebShellKit)", "[MainActivity] Error handling JS not ready", e)
        }
    }

    fun isLoadingFragmentVisible(): Boolean {
        val loadingFragment = supportFragmentManager.findFragmentByTag("LoadingFragment")
        return loadingFragment != null && loadingFragment.isVisible && !isLoaded
    }

    fun isSafeToShowBanner(): Boolean {
        if (!isFinishing && !isDestroyed) {
            return true
        }
        Log.w(
            "WSK (WebShellKit)",
            "[MainActivity] Ignoring banner/background call - activity is finishing or destroyed"
        )
        return false
    }

    /**
     * Whether the app ships a local build, so it can render something useful
     * even when the network is unreachable. Read from the OFFLINE_MODE_SUPPORTED
     * meta-data flag.
     */
    fun isOfflineModeSupported(): Boolean {
        val value = ServerConfig.metaString(this,
            "com.zaldeno.core.OFFLINE_MODE_SUPPORTED")
        return value == "true" || value == "1"
    }

    // Blocking, non-dismissible, for cases where the app has no local build and
    // cannot do anything useful without a server.
    fun showBlockingNoInternet(source: String) {
        if (isOfflineModeSupported()) {
            // A local build exists, so keep the app usable.
            AppLog.debug("[MainActivity] No network during startup, but this app has a local build - carrying on")
            return
        }

        // Let the LoadingFragment show its offline state under the overlay
        val loadingFragment = supportFragmentManager.findFragmentByTag("LoadingFragment") as? LoadingFragment
        loadingFragment?.showOfflineState()

        noInternetGate.show(NoInternetGate.Style.BLOCKING, source)
    }

    // In-place banner for lower-severity states, where hiding the page
    // would be disruptive.
    fun showNoInternetBanner(source: String) {
        if (isOfflineModeSupported()) {
            AppLog.debug("[MainActivity] No network, but this app runs from a local build - not blocking the user")
            return
        }
        noInternetGate.show(NoInternetGate.Style.BANNER, source)
    }

    fun loadAds() {
        AppLog.info("[MainActivity] Start loading advertisements (banners and interstitial) in parallel")

        // Register listeners before loading
        registerBannerListeners()

        lifecycleScope.launch(Dispatchers.Main) { LoadAdsCoroutine(this@MainActivity) }
    }

    fun navigateToWebViewFragment(url: String?) {
        lifecycleScope.launch { WebViewNavigationCoroutine(this@MainActivity) }
        isLoaded = true
        AppLog.debug(
            "[MainActivity] 🎯 navigateToWebViewFragment was called (from: " +
                Thread.currentThread().stackTrace[3].className + "." +
                Thread.currentThread().stackTrace[3].methodName + ")"
        )

        val buildAvailable = RemoteConfig.getBoolean("build_available", false)
        if (continueWithoutNetwork) {
            Log.w("WSK (WebShellKit)", "[MainActivity] Loading without a confirmed connection, as the user asked")
            continueWithoutNetwork = false
        } else {
            val connected = isConnected
            if (!connected && !buildAvailable) {
                Log.w(
                    "WSK (WebShellKit)",
                    "[MainActivity] No network on first check - retrying with backoff before showing no internet UI"
                )
                isLoaded = false
                lifecycleScope.launch { RetryNavigationCoroutine(this@MainActivity, url) }
                return
            }
            if (!connected && buildAvailable) {
                AppLog.debug("[MainActivity] No network but offline build available - proceeding with local content")
            }
        }

        AppLog.debug("[MainActivity] Show webview with URL " + (url ?: getInitialUrl()))
        val fragmentManager = supportFragmentManager
        try {
            if (isFinishing || isDestroyed) {
                Log.w(
                    "WSK (WebShellKit)",
                    "[MainActivity] Activity is finishing or destroyed, skipping fragment transaction"
                )
                return
            }

            val transaction = fragmentManager.beginTransaction()
            var fragment = fragmentManager.findFragmentByTag("WebViewFragment")
            if (fragment == null) {
                AppLog.debug("[MainActivity] Creating new WebViewFragment")
                fragment = WebViewFragment(url ?: getInitialUrl())
                transaction.add(R.id.fragment_container, fragment, "WebViewFragment")

                if (!PremiumStatus.isPremium(this)) {
                    PaywallState.registerPlacement("onfocus") { }
                    PaywallState.registerPlacement("premium_button") { }
                }

                if (WebViewFragment.showBanner) {
                    val bannerType = WebViewFragment.lastRequestedBannerType
                    if (bannerType == "small") {
                        showSmallBanner()
                    } else if (bannerType == "medium") {
                        showMediumBanner()
                    } else {
                        showMediumBanner()
                    }
                }
            } else {
                AppLog.debug("[MainActivity] WebViewFragment already exists")
            }

            // Tell the web app it is starting
            WebViewFragment.getWebAppInterface()?.let {
                AppLog.debug("[WebViewFragment] ⚠️ Notify our webview: Start app")
                it.notifyAppStarted()
            }

            fragmentManager.findFragmentByTag("UrlFragment")?.let { transaction.hide(it) }
            fragmentManager.findFragmentByTag("LoadingFragment")?.let { transaction.hide(it) }
            transaction.show(fragment)
            transaction.commit()

            val navigateUrl = intent.getStringExtra("navigate_to_url")
            if (navigateUrl != null) {
                AppLog.debug("[MainActivity] Navigate to URL detected in navigateToWebViewFragment: $navigateUrl")
                (fragment as WebViewFragment).navigate(navigateUrl)
            } else if (intent.getBooleanExtra("reload", false)) {
                AppLog.debug("[MainActivity] Reload because of purchase.")
                WebViewFragment.refreshWebPage()
            } else {
                (fragment as WebViewFragment).navigate(url ?: getInitialUrl())
            }
        } catch (e: Exception) {
            Log.e("WSK (WebShellKit)", "[MainActivity] Error during fragment transaction", e)
        }

        val dataCollectorKey =
            ServerConfig.metaString(this, "com.zaldeno.core.DATA_COLLECTOR_KEY")
        if (!dataCollectorKey.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) { DeviceInfoCoroutine(this@MainActivity) }
        } else {
            AppLog.debug("[MainActivity] Device info collection skipped - DATA_COLLECTOR_KEY not configured")
        }

        setupInsetsListener()
    }

    fun onConnectionRestored() {
        isConnected = true
        continueWithoutNetwork = false
        try {
            noInternetGate.dismiss()
        } catch (e: Exception) {
            Log.e("WSK (WebShellKit)", "[MainActivity] Error dismissing no internet UI", e)
        }

        if (isLoadingFragmentVisible()) {
            AppLog.debug("[MainActivity] 🔄 Restarting app initialization")
            restartLoadingFragment()
            return
        }

        recoverWebView()
        reloadAds("connection restored")
        lifecycleScope.launch { ConnectionRestoredCoroutine(this@MainActivity) }
    }

    fun recoverWebView() {
        try {
            val webViewFragment =
                supportFragmentManager.findFragmentByTag("WebViewFragment") as? WebViewFragment
            if (webViewFragment != null && webViewFragment.isVisible) {
                if (!WebViewFragment.isErrorOrBlankPage()) {
                    AppLog.debug("[MainActivity] Connection restored - leaving the page as it is, a reload would discard the user's work")
                    return
                }
                AppLog.debug("[MainActivity] 🔄 Connection restored while on the error page - loading the app")
                WebViewFragment.reloadCurrentPage()
                return
            }
            AppLog.debug("[MainActivity] WebViewFragment not visible, nothing to recover")
        } catch (e: Exception) {
            Log.e("WSK (WebShellKit)", "[MainActivity] Error recovering the WebView", e)
        }
    }

    fun registerBannerListeners() {
        // Guard against registering duplicate listeners
        if (bannerListenersRegistered) {
            AppLog.debug("[MainActivity] Banner listeners already registered, skipping")
            return
        }
        bannerListenersRegistered = true

        val container = findViewById<LinearLayout>(R.id.admob_banner_container)

        banner?.setListener(BannerLoadListener(this, container))
        smallBanner?.setListener(SmallBannerLoadListener(this, container))
    }

    fun reloadAds(reason: String) {
        if (!RemoteConfig.contains("ads_consent")) {
            AppLog.debug("[MainActivity] Skipping ad reload ($reason) - consent not resolved yet")
            return
        }
        if (LoadingFragment.isLoadingInProgress()) {
            AppLog.debug("[MainActivity] Skipping ad reload ($reason) - LoadingFragment will load ads")
            return
        }

        banner?.let {
            if (BannerAd.isStale(it)) {
                AppLog.debug("[MainActivity] Medium banner is stale ($reason), clearing for a fresh load")
                it.clear()
            }
            if (!it.isDisplayed() && !it.isLoading()) {
                AppLog.debug("[MainActivity] Reloading medium banner ($reason)")
                BannerAd.load(it)
            }
        }

        smallBanner?.let {
            if (BannerAd.isStale(it)) {
                AppLog.debug("[MainActivity] Small banner is stale ($reason), clearing for a fresh load")
                it.clear()
            }
            if (!it.isDisplayed() && !it.isLoading()) {
                AppLog.debug("[MainActivity] Reloading small banner ($reason)")
                BannerAd.load(it)
            }
        }

        AppConfig.reloadInterstitialAd(this)
    }

    fun restartLoadingFragment() {
        try {
            if (isFinishing || isDestroyed) {
                Log.w(
                    "WSK (WebShellKit)",
                    "[MainActivity] Activity is finishing or destroyed, cannot restart LoadingFragment"
                )
                return
            }
            AppLog.debug("[MainActivity] 🔄 Restarting LoadingFragment for app reinitialization")
            PaywallState.closeAll("restartLoadingFragment")
            if (!PaywallState.isVisible()) {
                hideBanner()
            }
            PaywallState.reset()

            val onboardingDisplayed = RemoteConfig.getBoolean("onboarding_displayed", false)
            AppLog.debug("Is onboarding displayed: $onboardingDisplayed")
            if (onboardingDisplayed) {
                AppLog.debug("Skip onboarding paywall")
                RemoteConfig.putBoolean("skip_onboarding_paywall", true)
            } else {
                AppLog.debug("[MainActivity] Onboarding not yet displayed, allowing it to show on restart")
            }

            val webViewFragment =
                supportFragmentManager.findFragmentByTag("WebViewFragment") as? WebViewFragment
            if (webViewFragment != null) {
                AppLog.debug("[MainActivity] Stopping WebView loading and hiding WebViewFragment before restart")
                try {
                    AppLog.debug("[WebViewFragment] Stopping WebView loading")
                    WebViewFragment.preloadedWebView?.stopLoading()
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.hide(webViewFragment)
                    transaction.commitNow()
                } catch (e: Exception) {
                    Log.e("WSK (WebShellKit)", "[MainActivity] Error stopping/hiding WebView", e)
                }
            }

            LoadingFragment.setLoadingInProgress(false)
            LoadingFragment.setInitializationComplete(false)
            LoadingFragment.setBuildDownloading(false)
            AppLog.debug("[LoadingFragment] Loading flags force-reset (loading=false, complete=false, downloading=false)")

            isLoaded = false
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, LoadingFragment(), "LoadingFragment")
            transaction.commit()
        } catch (e: Exception) {
            Log.e("WSK (WebShellKit)", "[MainActivity] Error restarting LoadingFragment", e)
        }
    }

    fun showMediumBanner() {
        // Guard against showing view in destroyed activity
        if (!isSafeToShowBanner()) return

        val mediumBanner = banner ?: return

        // Guard against duplicate calls when banner is already displayed
        if (lastBannerAction == "show_medium" && findViewById<LinearLayout>(R.id.admob_banner_container).childCount > 0) {
            if (mediumBanner.isDisplayed()) {
                AppLog.debug("[MainActivity] Medium banner already displayed, skipping redundant call")
                return
            }
        }

        AppLog.debug("[MainActivity] showBanner() called - switching to medium banner")
        lastBannerAction = "show_medium"
        val container = findViewById<LinearLayout>(R.id.admob_banner_container)
        val parent = container.parent as? ConstraintLayout ?: return

        // Clear small banner
        container.removeAllViews()

        // Make the parent visible
        parent.visibility = View.VISIBLE

        // Set height to WRAP_CONTENT
        val layoutParams = parent.layoutParams as? ConstraintLayout.LayoutParams ?: return
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        parent.layoutParams = layoutParams

        // Show the medium banner or load if needed
        if (mediumBanner.isDisplayed()) {
            mediumBanner.showIn(container)
        } else if (mediumBanner.isLoading()) {
            AppLog.debug("[MainActivity] Medium banner is loading, showing container with loading state")
        } else {
            AppLog.debug("[MainActivity] Medium banner not ready yet, starting load and showing container")
            BannerAd.load(mediumBanner)
        }
    }

    fun showSmallBanner() {
        // Guard against showing view in destroyed activity
        if (!isSafeToShowBanner()) return

        val adaptiveBanner = smallBanner ?: return

        // Guard against duplicate calls when banner is already displayed
        if (lastBannerAction == "show_small" && findViewById<LinearLayout>(R.id.admob_banner_container).childCount > 0) {
            if (adaptiveBanner.isDisplayed()) {
                AppLog.debug("[MainActivity] Small banner already displayed, skipping redundant call")
                return
            }
        }

        AppLog.debug("[MainActivity] showSmallBanner() called - switching to small banner")
        lastBannerAction = "show_small"
        val container = findViewById<LinearLayout>(R.id.admob_banner_container)
        val parent = container.parent as? ConstraintLayout ?: return

        // Clear medium banner
        container.removeAllViews()

        // Make the parent visible
        parent.visibility = View.VISIBLE

        // Set height to WRAP_CONTENT
        val layoutParams = parent.layoutParams as? ConstraintLayout.LayoutParams ?: return
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        parent.layoutParams = layoutParams

        // Show the small banner or load if needed
        if (adaptiveBanner.isDisplayed()) {
            adaptiveBanner.showIn(container)
        } else if (adaptiveBanner.isLoading()) {
            AppLog.debug("[MainActivity] Small banner is loading, showing container with loading state")
        } else {
            AppLog.debug("[MainActivity] Small banner not ready yet, starting load and showing container")
            BannerAd.load(adaptiveBanner)
        }
    }

    fun hideBanner() {
        AppLog.debug("[MainActivity] hideBanner() called")
        lastBannerAction = "hide"
        hideBannerContainer()
    }

    fun hideBannerContainer() {
        if (!isSafeToShowBanner()) return

        val container = findViewById<LinearLayout>(R.id.admob_banner_container)
        val parent = container.parent as? ConstraintLayout ?: return

        // Clear the container
        container.removeAllViews()

        // Keep the parent visible
        parent.visibility = View.VISIBLE

        // Set parent height to 0dp and remove the bottom margin
        val layoutParams = parent.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.let {
            it.height = 0
            it.bottomMargin = 0 // Set margin to 0dp
            parent.layoutParams = it
        }
    }

    /**
     * Restore the banner background color, e.g. after a Fenteno screen closes,
     * so the banner container reflects the current background color state.
     */
    fun restoreBannerBackground() {
        AppLog.debug("[MainActivity] Restoring banner background color to: $currentBackgroundColor")

        // Guard against updating container in destroyed activity
        if (!isSafeToShowBanner()) return

        // Restore the main banner container background color
        val topContainer = findViewById<ConstraintLayout>(R.id.admob_banner_container_parent)
        topContainer.setBackgroundColor(currentBackgroundColor)
    }

    fun restoreBackgroundColor() {
        updateSystemBarAppearance(currentBackgroundColor)
    }

    /**
     * Applies the system bar insets as margins on the fragment and banner containers.
     */
    fun setupInsetsListener() {
        try {
            val content = findViewById<View>(android.R.id.content)
            val fragmentContainer = findViewById<FrameLayout>(R.id.fragment_container)
            val adBannerContainer = findViewById<ConstraintLayout>(R.id.admob_banner_container_parent)

            ViewCompat.setOnApplyWindowInsetsListener(
                content
            ) { v, windowInsets -> applyWindowInsets(fragmentContainer, adBannerContainer, this@MainActivity, v, windowInsets) }
        } catch (e: Exception) {
            Log.e("WSK (WebShellKit)", "[MainActivity] Error setting up window insets listener", e)
        }
    }

    fun setWebBackgroundColor(color: Int) {
        // Always store the color so we can restore it later even if activity is finishing
        currentBackgroundColor = color
        webBackgroundColorSet = true

        // Guard against updating container in destroyed activity
        if (!isSafeToShowBanner()) return

        // Set background color on the top container
        val topContainer = findViewById<FrameLayout>(R.id.fragment_container).parent as? ConstraintLayout
        topContainer?.setBackgroundColor(color)

        // Update system bar icon appearance to match
        if (!PaywallState.isVisible()) {
            updateSystemBarAppearance(color)
        }

        // Check if Fenteno screen is currently visible
        if (PaywallState.isVisible()) {
            AppLog.debug("[MainActivity] Skipping banner background color change - Fenteno screen is visible (will restore on close)")
            // The color is stored above and restored when Fenteno closes
            return
        }

        // Only update banner background if Fenteno is not showing
        val bottomContainer = findViewById<ConstraintLayout>(R.id.admob_banner_container_parent)
        bottomContainer.setBackgroundColor(color)
    }

    fun updateSystemBarAppearance(color: Int) {
        // Only adjust system bars on Android 15 (API 35) and above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return
        }

        val luminance = ColorUtils.calculateLuminance(color)
        val isLightBackground = luminance > 0.5

        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)

        windowInsetsController.isAppearanceLightStatusBars = isLightBackground
        windowInsetsController.isAppearanceLightNavigationBars = isLightBackground
    }

    // Checks connectivity up to 4 times, 2 seconds apart
    suspend fun checkNetworkWithRetry(): Boolean {
        repeat(4) { attempt ->
            val isAvailable = withContext(Dispatchers.IO) { NetworkProbe.probe(this@MainActivity) }
            if (isAvailable) {
                AppLog.debug("[MainActivity] 📶 Network available on attempt ${attempt + 1}")
                return true
            }
            if (attempt < 3) {
                AppLog.debug("[MainActivity] 📵 Network check attempt ${attempt + 1} failed, retrying in 2s...")
                delay(2000L)
            }
        }
        Log.w("WSK (WebShellKit)", "[MainActivity] 📵 Network unavailable after 4 attempts")
        return false
    }

    fun startNetworkCheck() {
        networkCheckJob?.cancel()
        networkCheckJob = lifecycleScope.launch { NetworkCheckCoroutine(this@MainActivity) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.debug("[MainActivity] onCreate (savedInstanceState=" + (if (savedInstanceState == null) "null" else "not null") + ")")

        // Reset flags ONLY on fresh activity start (null savedInstanceState)
        // Do NOT reset on rotation/recreation (savedInstanceState != null)
        if (savedInstanceState == null) {
            AppLog.debug("[MainActivity] 🔄 Fresh activity creation - resetting isLoaded and hasResumedBefore flags")
            isLoaded = false
            hasResumedBefore = false
        } else {
            AppLog.debug("[MainActivity] ♻️ Activity recreation (e.g., rotation) - preserving flags")
            // Keep isLoaded as-is, set hasResumedBefore to false to trigger resume check
            hasResumedBefore = false
        }

        // Initialize RemoteConfig if it hasn't been initialized yet
        if (!RemoteConfig.isInitialized()) {
            RemoteConfig.init(applicationContext)
        }

        // Handle a notification tap that started the activity
        NotificationScheduler.consumeNotificationTap(this, intent)

        // Reset skip_onfocus_paywall flag on app startup
        RemoteConfig.putBoolean("skip_onfocus_paywall", false)

        // Reset onboarding_displayed flag on app startup
        RemoteConfig.putBoolean("onboarding_displayed", false)

        // Wrap super.onCreate() in try-catch to handle system crashes and enable graceful recovery
        try {
            super.onCreate(savedInstanceState)
            instance = this
            onBackPressedDispatcher.addCallback(this, backPressedCallback)
        } catch (e: Exception) {
            Log.e(
                "WSK (WebShellKit)",
                "[MainActivity] super.onCreate() failed - finishing instead of continuing",
                e
            )
            // Record the exception
            CrashReporter.getInstance().recordException(e)
            // Finish the activity instead of continuing
            finish()
            return
        }

        setContentView(R.layout.main)
        AppLog.debug("[MainActivity] Application started.")

        // The device-info collector tracks the activity from here on
        DataCollector.init(this)

        // Set initial status bar and navigation bar colors to dark gray (splash screen color)
        window.statusBarColor = resources.getColor(R.color.dark_gray, null)
        window.navigationBarColor = resources.getColor(R.color.dark_gray, null)

        // Also set the background of the main content area
        findViewById<View>(android.R.id.content).setBackgroundColor(
            resources.getColor(R.color.dark_gray, null)
        )

        // Make icons light for dark backgrounds
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false


        // Configure the window on Android 10 (API 29) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowHelper.configure(window)
        }

        // Restore web content background color and fullscreen state if available (from configuration change)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_WEB_BACKGROUND_COLOR)) {
                val savedColor = savedInstanceState.getInt(STATE_WEB_BACKGROUND_COLOR)
                setWebBackgroundColor(savedColor)
            }
            if (savedInstanceState.getBoolean(STATE_WEB_FULLSCREEN, false)) {
                isWebFullscreen = true
                applyFullscreenFlags()
            }
        }

        // Apply insets to main content
        setupInsetsListener()


        // Check whether the manifest requests the WAKE_LOCK permission
        var hasWakeLockPermission = false
        try {
            val packageInfo = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_PERMISSIONS
            )
            hasWakeLockPermission = packageInfo.requestedPermissions?.contains(Manifest.permission.WAKE_LOCK) ?: false
        } catch (e: Exception) {
            Log.w("WSK (WebShellKit)", "[MainActivity] Error checking for WAKE_LOCK permission", e)
        }
        if (hasWakeLockPermission) {
            try {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                AppLog.debug("[MainActivity] FLAG_KEEP_SCREEN_ON enabled")

                // Acquire a wake lock only if permission is available
                val powerManager = getSystemService(POWER_SERVICE) as PowerManager
                wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "WebShellKit:WakeLock"
                )
                wakeLock?.acquire(10 * 60 * 1000L /*10 minutes*/)
                AppLog.debug("[MainActivity] Wake lock acquired successfully")
            } catch (e: Exception) {
                Log.e("WSK (WebShellKit)", "[MainActivity] Error acquiring wake lock", e)
            }
        } else {
            AppLog.debug("[MainActivity] WAKE_LOCK permission not found, skipping wake lock acquisition")
        }

        // Check initial network connectivity status
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            ?: false

        // Create network state callback for real-time network monitoring
        val initialCallbackReceived = Ref.BooleanRef()

        // Network setup runs in the background
        lifecycleScope.launch(Dispatchers.IO) { NetworkSetupCoroutine(this@MainActivity) }
        val callback = NetworkStateCallback(initialCallbackReceived, this)
        networkCallback = callback

        // Register the network callback to start monitoring
        try {
            connectivityManager.registerDefaultNetworkCallback(callback)
        } catch (e: Exception) {
            Log.e("WSK (WebShellKit)", "[MainActivity] Error registering network callback", e)
        }

        // Initialize push notifications
        PushRegistrar.register(this)

        // Initialize Activity Result Launchers for photo picker using modern pattern
        AppLog.debug("[MainActivity] Initializing Activity Result Launchers for photo picker")
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> deliverActivityResult(result, "camera") }
        galleryLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> deliverActivityResult(result, "gallery") }
        photoPickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> deliverActivityResult(result, "photoPicker") }
        audioPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted -> AppLog.debug("[MainActivity] Audio permission granted: $isGranted") }
        AppLog.debug("[MainActivity] Activity Result Launchers initialized successfully")


        // Request the foreground service permission on Android 9 (API 28) and above,
        // only if the app declares that it uses a foreground service
        val usesForegroundService = ServerConfig.metaString(
            this,
            "com.zaldeno.core.USES_FOREGROUND_SERVICE"
        )
        if (("true" == usesForegroundService || "1" == usesForegroundService) &&
            ContextCompat.checkSelfPermission(
                this,
                "android.permission.FOREGROUND_SERVICE"
            ) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf("android.permission.FOREGROUND_SERVICE"),
                2
            )
        }

        // Only create initial fragment if not restoring from previous state
        if (savedInstanceState == null) {
            AppLog.debug("[MainActivity] 📱 Initial fragment setup - isLoaded=" + isLoaded + ", LoadingFragment.isCurrentlyLoading()=" + LoadingFragment.isLoadingInProgress())
            if (!isLoaded) {
                // Check if LoadingFragment is already loading
                if (LoadingFragment.isLoadingInProgress()) {
                    AppLog.debug("[MainActivity] LoadingFragment is already in progress, skipping new LoadingFragment creation")
                    navigateToWebViewFragment(getInitialUrl())
                } else {
                    // Load LoadingFragment
                    AppLog.debug("[MainActivity] ✅ Start loading fragment.")
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(
                        R.id.fragment_container,
                        LoadingFragment(),
                        "LoadingFragment"
                    )
                    transaction.commit()
                }
            } else {
                // isLoaded is true - we've already loaded once, go directly to WebView
                AppLog.debug("[MainActivity] ⚠️ isLoaded=true, skipping LoadingFragment and going directly to WebView")
                navigateToWebViewFragment(getInitialUrl())
            }
        } else {
            AppLog.debug("[MainActivity] 📱 savedInstanceState is not null, not creating initial fragment")
        }


        val adId =
            ServerConfig.metaString(this, "com.zaldeno.core.ADMOB_BANNER_ID")
        if (adId != null) {
            banner = BannerAd(this, adId, false)
        }

        // Initialize small banner
        val smallAdId =
            ServerConfig.metaString(this, "com.zaldeno.core.ADMOB_SMALL_BANNER_ID")
        if (smallAdId != null) {
            smallBanner = BannerAd(this, smallAdId, true)
        }

        // Register banner listeners early
        registerBannerListeners()

        // On a restored activity no LoadingFragment loads the ads, so load them here
        // if consent is already resolved
        if (savedInstanceState != null && RemoteConfig.contains("ads_consent")) {
            AppLog.debug("[MainActivity] Restored activity - loading advertisements (no LoadingFragment on this path)")
            loadAds()
        }
    }

    override fun onPostResume() {
        AppLog.debug("[MainActivity] onPostResume")

        super.onPostResume()

        // Cancel the local notification if the app config allows it
        try {
            if (AppConfig.shouldCancelNotification(this)) {
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(1002)
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Requests handled by a registered requester stop here
        if (PermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return
        }

        if (requestCode == PushRegistrar.REQUEST_CODE) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppLog.debug("[MainActivity] Push Notification permission denied.")
            } else {
                AppLog.debug("[MainActivity] Push Notification permission granted.")
                runCatching { FirebaseMessaging.getInstance() }.getOrNull()?.token?.addOnCompleteListener { task ->
                    AppLog.debug("[MainActivity] Push token request completed: ${task.isSuccessful}")
                }
            }
        }

        val webViewFragment =
            supportFragmentManager.findFragmentByTag("WebViewFragment") as? WebViewFragment
        webViewFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        WebViewFragment.preloadedWebView?.onResume()
        AppLog.debug("[MainActivity] onResume (hasResumedBefore: $hasResumedBefore)")

        // The screen wake lock released in onPause is held again while the app is in front
        wakeLock?.let { if (!it.isHeld) it.acquire(10 * 60 * 1000L /*10 minutes*/) }

        // Re-apply fullscreen settings when resuming (in case they were reset)
        if (isWebFullscreen) {
            applyFullscreenFlags()
        }

        // Back from a long time away: start over, either in place or with a cold start
        if (restartOnResume) {
            restartOnResume = false

            // While the loading screen is still up, leave it to the startup checks
            if (isLoadingFragmentVisible()) {
                AppLog.debug("[MainActivity] Back after a long time away, but still starting up - leaving it to the startup checks")
            } else {
                hasResumedBefore = true

                // Do not kill the process while an alarm rings or a recording runs;
                // re-initialize in place instead.
                val activeFeature = when {
                    AlarmMonitor.isRinging() -> "an alarm is ringing"
                    RecordingMonitor.isRecording() -> "a recording is running"
                    else -> null
                }
                if (activeFeature != null) {
                    Log.w("WSK (WebShellKit)", "[MainActivity] 🔄 Back after a long time away, " +
                            "but $activeFeature - re-initializing in place instead of killing the process")

                    // Drop any resumeApp queued earlier in the background
                    if (WebViewFragment.pendingResumeApp) {
                        AppLog.debug("[WebViewFragment] Discarding queued resumeApp - the app is starting over")
                        WebViewFragment.pendingResumeApp = false
                    }

                    // Force a reload at the next preload so the page re-initializes
                    AppLog.debug("[WebViewFragment] Next preload will reload the page instead of reusing it")
                    WebViewFragment.reloadOnNextPreload = true
                    restartLoadingFragment()
                    return
                }

                AppLog.info("[MainActivity] 🔄 Back after a long time away - cold starting")

                // Flush cookies before the process is killed
                WebViewFragment.flushCookies()

                // Hand the restart intent to ColdStartActivity, which kills this process
                // and starts the activity again.
                val activityToRestart = ServerConfig.getRestartActivity(this) ?: MainActivity::class.java
                val restartIntent = Intent(this, activityToRestart)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent?.extras?.let { restartIntent.putExtras(it) } // keep deep-link extras

                val coldStart = Intent(this, ColdStartActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("com.zaldeno.core.coldstart.NEXT_INTENT", restartIntent)
                    .putExtra("com.zaldeno.core.coldstart.PID", android.os.Process.myPid())
                AppLog.info("[ColdStartActivity] Killing the process and starting ${activityToRestart.simpleName} again")
                startActivity(coldStart)
                return
            }
        }

        // For deep links, check if LoadingFragment is stuck (not completed initialization)
        // However, if a build download is in progress, we should NOT restart LoadingFragment
        // as it would reset the progress bar animation
        if (hasResumedBefore) {
            val loadingFragment = supportFragmentManager.findFragmentByTag("LoadingFragment")
            val isLoadingFragmentStuck = loadingFragment != null && loadingFragment.isVisible && !isLoaded

            // Check if LoadingFragment initialization is incomplete (stuck or timed out)
            if (isLoadingFragmentStuck && !LoadingFragment.isInitializationComplete() && !LoadingFragment.isBuildDownloading()) {
                Log.w("WSK (WebShellKit)", "[MainActivity] 🔄 LoadingFragment detected on resume (incomplete) - restarting fresh to avoid stuck state")
                // Use restartLoadingFragment() to properly hide WebView and reset UI state
                restartLoadingFragment()
                hasResumedBefore = true
                return
            } else if (LoadingFragment.isBuildDownloading()) {
                // Build download in progress - skip LoadingFragment restart to preserve progress animation
                AppLog.debug("[MainActivity] ⏳ Skipping LoadingFragment restart - build download is in progress")
            } else if (LoadingFragment.isInitializationComplete()) {
                // Initialization already complete - skip restart
                AppLog.debug("[MainActivity] ✅ LoadingFragment initialization already complete, skipping restart")
            }
        }

        hasResumedBefore = true

        if (!PaywallState.isVisible()) {
            // Reinstall Fenteno Event listeners (if not showing)
            PaywallState.registerEventListeners(this)
        }

        // Process pending deep links once the WebViewFragment exists
        if (supportFragmentManager.findFragmentByTag("WebViewFragment") != null) {
            WebViewFragment.processPendingDeepLinks(this)
        }

        // Only enable the onfocus paywall if not suppressed by navigation/deeplink
        // and the LoadingFragment is not still in progress
        val isSuppressed = RemoteConfig.getBoolean("skip_onfocus_paywall", false)
        val isLoadingInProgress = LoadingFragment.isLoadingInProgress()

        if (!isSuppressed && !isLoadingInProgress) {
            OnFocusTrigger.enable(this)
        } else {
            if (isLoadingInProgress) {
                AppLog.debug("[MainActivity] Not enabling onfocus paywall - LoadingFragment still in progress")
            } else {
                AppLog.debug("[MainActivity] Not enabling onfocus paywall due to deeplink skip flag")
            }
        }
        PaywallState.showDeferred(this)

        // Resume the banners
        banner?.resume()
        smallBanner?.resume()

        // reload ads on resume (safe to call frequently)
        reloadAds("app resumed")

        // Start the connectivity heartbeat to detect stale "online" state
        connectivityHeartbeatJob?.cancel()
        AppLog.debug("[MainActivity] Starting connectivity heartbeat (every ${CONNECTIVITY_HEARTBEAT_MS}ms)")
        connectivityHeartbeatJob = lifecycleScope.launch { HeartbeatCoroutine(this@MainActivity) }

        // Check entitlement status on resume (with bearer token protection)
        try {
            AppLog.debug("[MainActivity] 🔍 checkEntitlementStatus() called")
            val bearerToken = RemoteConfig.getString("bearer_token", "")
            if (bearerToken.isNullOrEmpty()) {
                AppLog.debug("[MainActivity] ❌ Skipping entitlement check - no bearer token available (user not registered)")
                return
            } else {
                AppLog.debug("[MainActivity] ✅ Bearer token found, proceeding with entitlement check")
            }

            // Launch coroutine on IO dispatcher for network operations
            CoroutineScope(Dispatchers.IO).launch { checkEntitlementStatus() }
        } catch (e: Exception) {
            Log.e("WSK (WebShellKit)", "[MainActivity] 🚨 Error initiating entitlement check", e)
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        JsBridge.windowFocusChanged(WebViewFragment.getWebAppInterface(), hasFocus)
        if (hasFocus && isWebFullscreen) {
            // Re-apply fullscreen when window regains focus
            applyFullscreenFlags()
        }
    }

    /**
     * Applies fullscreen flags to hide the system bars
     */
    fun applyFullscreenFlags() {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onPause() {
        super.onPause()

        // Stop the connectivity heartbeat to save battery in background
        connectivityHeartbeatJob?.cancel()
        connectivityHeartbeatJob = null

        // Pause the banners
        banner?.pause()
        smallBanner?.pause()

        // Pause the WebView to reduce CPU usage
        WebViewFragment.preloadedWebView?.onPause()

        // Release the screen wake lock in the background; onResume takes it again (one whose
        // 10 minutes ran out is not taken again)
        wakeLock?.let { if (it.isHeld) it.release() else wakeLock = null }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        AppLog.debug("[MainActivity] onNewIntent")
        setIntent(intent) // Important: update the activity's intent

        // Handle a notification tap that relaunched the activity
        NotificationScheduler.consumeNotificationTap(this, intent)

        // If this intent has navigate_to_url, navigate directly in WebView
        val navigateUrl = intent.getStringExtra("navigate_to_url")
        if (navigateUrl != null) {
            AppLog.debug("[MainActivity] Navigate to URL detected in onNewIntent: $navigateUrl")

            // Check if WebViewFragment is already active
            val existingWebViewFragment = supportFragmentManager.findFragmentByTag("WebViewFragment")
            if (existingWebViewFragment != null) {
                // WebView is already active, navigate directly
                AppLog.debug("[MainActivity] WebViewFragment found, calling loadUrl")
                (existingWebViewFragment as WebViewFragment).navigate(navigateUrl)
            } else {
                // Create WebViewFragment with the new URL
                AppLog.debug("[MainActivity] WebViewFragment not found, creating it with navigate URL")
                navigateToWebViewFragment(null)
            }
            return // Don't do anything else
        }

        // A "reload" extra asks the WebView to refresh its data
        val shouldReload = intent.getBooleanExtra("reload", false)

        if (shouldReload) {
            AppLog.debug("[MainActivity] Reload flag detected in onNewIntent - sending refresh")
            val existingWebViewFragment = supportFragmentManager.findFragmentByTag("WebViewFragment")
            if (existingWebViewFragment != null) {
                // Send refresh message to WebView to reload data while keeping UI visible
                WebViewFragment.refreshWebPage()
            } else {
                // Webview isn't ready yet, so we MUST start setup.
                AppLog.debug("[MainActivity] WebViewFragment not found with reload flag - navigating to it now")
                navigateToWebViewFragment(null)
            }
        } else {
            // Deep link without reload flag - just refresh WebView
            val existingWebViewFragment = supportFragmentManager.findFragmentByTag("WebViewFragment")
            if (existingWebViewFragment != null) {
                // WebView is already active, refresh
                WebViewFragment.refreshWebPage()

                // Process pending deep links
                WebViewFragment.processPendingDeepLinks(this)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLog.debug("[MainActivity] Skipping WebView state saving to prevent TransactionTooLargeException")

        // Save fullscreen state
        outState.putBoolean(STATE_WEB_FULLSCREEN, isWebFullscreen)

        // Save web content background color if it was set
        if (webBackgroundColorSet) {
            outState.putInt(STATE_WEB_BACKGROUND_COLOR, currentBackgroundColor)
        }
    }

    override fun onDestroy() {
        if (isFinishing) {
            // Tell the web app it is closing
            WebViewFragment.getWebAppInterface()?.let {
                AppLog.debug("[WebViewFragment] ⚠️ Notify our webview: Close app")
                it.notifyAppClosed()
            }
        }

        instance = null
        AppLog.debug("[MainActivity] onDestroy - Syncing cookies")
        // Sync cookies when activity is destroyed
        WebViewFragment.flushCookies()

        try {
            banner?.destroy()
            banner = null
            smallBanner?.destroy()
            smallBanner = null
        } catch (e: Exception) {
            Log.w("WSK (WebShellKit)", "[MainActivity] Error clearing banners during onDestroy", e)
        }

        try {
            noInternetGate.dismiss()
        } catch (e: Exception) {
            try {
                Log.e("WSK (WebShellKit)", "[MainActivity] Error dismissing no internet UI", e)
            } catch (logError: Exception) {
                Log.w("WSK (WebShellKit)", "[MainActivity] Error dismissing no internet UI during onDestroy", logError)
            }
        }

        // Release wake lock
        try {
            wakeLock?.let {
                if (it.isHeld) {
                    it.release()
                    AppLog.debug("[MainActivity] Wake lock released")
                }
            }
            wakeLock = null
        } catch (e: Exception) {
            Log.e("WSK (WebShellKit)", "[MainActivity] Error releasing wake lock", e)
        }

        // Reset isLoaded flag to allow proper initialization on next launch
        isLoaded = false
        AppLog.debug("[MainActivity] Reset isLoaded flag to ensure proper initialization on next launch")

        networkCheckJob?.cancel()

        // Unregister network callback
        try {
            networkCallback?.let {
                val connectivityManager =
                    getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.unregisterNetworkCallback(it)
            }
        } catch (e: Exception) {
            Log.w("WSK (WebShellKit)", "[MainActivity] Error unregistering network callback", e)
        }
        networkCallback = null

        super.onDestroy()
    }

    fun getAudioPermissionLauncher(): ActivityResultLauncher<String>? {
        return audioPermissionLauncher
    }

    fun getCameraLauncher(): ActivityResultLauncher<Intent>? {
        return cameraLauncher
    }

    fun getBannerAction(): String {
        return lastBannerAction
    }

    fun getGalleryLauncher(): ActivityResultLauncher<Intent>? {
        return galleryLauncher
    }

    fun getPhotoPickerLauncher(): ActivityResultLauncher<Intent>? {
        return photoPickerLauncher
    }

    /**
     * Request the activity to restart when it resumes
     */
    fun requestRestartOnResume() {
        this.restartOnResume = true
    }


    /**
     * Enter pure Android fullscreen mode for web content
     * Hides status bar and navigation bar
     */
    fun enterWebFullscreen() {
        AppLog.debug("[MainActivity] Entering web fullscreen mode")
        isWebFullscreen = true
        applyFullscreenFlags()
    }

    /**
     * Exit pure Android fullscreen mode for web content
     * Restores status bar and navigation bar
     */
    fun exitWebFullscreen() {
        AppLog.debug("[MainActivity] Exiting web fullscreen mode")
        isWebFullscreen = false

        // Restore system bars
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
        controller.show(WindowInsetsCompat.Type.systemBars())
    }

    companion object {
        private const val STATE_WEB_BACKGROUND_COLOR = "bas_web_background_color"
        private const val STATE_WEB_FULLSCREEN = "bas_web_fullscreen"
        internal const val CONNECTIVITY_HEARTBEAT_MS = 20_000L

        private var instance: MainActivity? = null // Singleton instance access

        // Track if this is the first resume to skip restart on initial launch
        private var hasResumedBefore = false

        private var isLoaded = false

        fun applyWindowInsets(topContainer: FrameLayout, bottomContainer: ConstraintLayout, activity: MainActivity, v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
            @Suppress("NAME_SHADOWING") var windowInsets = windowInsets
            try  {
                val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                val statusBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
                val navBarsInsets =
                    windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val displayCutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())

                // Log all available insets for debugging
                val insetsInfo = "[MainActivity] Window insets: " +
                    "statusBars top=${statusBarsInsets.top}, " +
                    "navigationBars bottom=${navBarsInsets.bottom}, " +
                    "systemBars=[l=${systemBarsInsets.left} t=${systemBarsInsets.top} r=${systemBarsInsets.right} b=${systemBarsInsets.bottom}], " +
                    "displayCutout=[l=${displayCutoutInsets.left} t=${displayCutoutInsets.top} r=${displayCutoutInsets.right} b=${displayCutoutInsets.bottom}]"
                AppLog.debug(insetsInfo)

                // Don't apply margins if Fenteno screen is showing
                val shouldApplyMargins = !PaywallState.isVisible()

                // Apply top margin to the fragment container (statusBars) - but skip if paywall is showing
                val topContainerParams = topContainer.layoutParams as ConstraintLayout.LayoutParams
                topContainerParams.topMargin = if (shouldApplyMargins) statusBarsInsets.top else 0
                topContainer.layoutParams = topContainerParams

                // Apply bottom margin to the admob banner container (navigationBars) - but skip if paywall is showing
                val bottomContainerParams = bottomContainer.layoutParams as ConstraintLayout.LayoutParams
                if (shouldApplyMargins && bottomContainerParams.height != 0) { // Only apply if not hidden
                    bottomContainerParams.bottomMargin = navBarsInsets.bottom
                    bottomContainer.layoutParams = bottomContainerParams
                } else {
                    bottomContainerParams.bottomMargin = 0
                    bottomContainer.layoutParams = bottomContainerParams // Ensure it's reset
                }

                // Check if banner container is effectively hidden (GONE or height=0)
                val isBannerHidden = bottomContainer.visibility == View.GONE || bottomContainerParams.height == 0

                // If banner is hidden, apply bottom margin to fragment container instead so Jitsi can adjust - but skip if paywall is showing
                if (shouldApplyMargins && isBannerHidden) {
                    AppLog.debug("[MainActivity] Banner container is effectively hidden, applying bottom margin to fragment container for Jitsi")
                    topContainerParams.bottomMargin = navBarsInsets.bottom
                    topContainer.layoutParams = topContainerParams
                } else {
                    // Reset fragment container bottom margin (either Fenteno is showing or banner is visible)
                    topContainerParams.bottomMargin = 0
                    topContainer.layoutParams = topContainerParams
                }

                // Log the insets being applied for debugging
                AppLog.debug("[MainActivity] shouldApplyMargins=$shouldApplyMargins, Applied top margin of ${topContainerParams.topMargin}px to fragment container, bottom margin of ${bottomContainerParams.bottomMargin}px to banner container, fragment bottom margin: ${topContainerParams.bottomMargin}px")

                // Don't consume insets while Fenteno or web fullscreen is showing
                if (!shouldApplyMargins || activity.isWebFullscreen) {
                    return windowInsets
                }
            } catch (e: Exception) {
                Log.e("WSK (WebShellKit)", "[MainActivity] Error applying window insets", e)
                return windowInsets
            }

            val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val displayCutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())

            // Only preserve horizontal (left/right) insets, consume vertical ones after applying margins
            windowInsets = WindowInsetsCompat.Builder(windowInsets)
                .setInsets(
                    WindowInsetsCompat.Type.systemBars(),
                    Insets.of(systemBarsInsets.left, 0, systemBarsInsets.right, 0) // Keep left/right, remove top/bottom
                )
                .setInsets(
                    WindowInsetsCompat.Type.displayCutout(),
                    Insets.of(displayCutoutInsets.left, 0, displayCutoutInsets.right, 0) // Keep left/right, remove top/bottom
                )
                .build()

            return windowInsets
        }

        fun continueWithoutConnection(activity: MainActivity) {
            Log.w(
                "WSK (WebShellKit)",
                "[MainActivity] Continuing without a confirmed connection"
            )
            activity.continueWithoutNetwork = true

            if (activity.isLoadingFragmentVisible()) {
                // Still on the loading screen: run startup now
                activity.restartLoadingFragment()
            } else {
                // The app is already on the WebView: recover the page
                activity.recoverWebView()
            }
        }


        fun getInstance(): MainActivity? {
            return instance
        }

        fun getBanner(activity: MainActivity): BannerAd? {
            return activity.banner
        }

        fun getSmallBanner(activity: MainActivity): BannerAd? {
            return activity.smallBanner
        }

        fun getLastBannerAction(activity: MainActivity): String {
            return activity.lastBannerAction
        }

        fun getIsConnected(activity: MainActivity): Boolean {
            return activity.isConnected
        }

        fun setIsConnected(activity: MainActivity, value: Boolean) {
            activity.isConnected = value
        }

        fun handleBackPress(activity: MainActivity) {
            if (PaywallState.isVisible()) {
                PaywallState.notifyBackPressed()

                val fentenoFragment = activity.supportFragmentManager.fragments.firstOrNull { fragment ->
                    fragment.javaClass.name.contains("Fenteno") ||
                            fragment.tag?.startsWith("Fenteno_") == true
                }

                if (fentenoFragment == null || !fentenoFragment.isAdded) {
                    Log.w(
                        "WSK (WebShellKit)",
                        "[MainActivity] Fenteno fragment not fully attached, closing via presenter"
                    )
                    PaywallState.closeAll("unknown")
                } else {
                    try {
                        activity.backPressedCallback.isEnabled = false
                        try {
                            activity.onBackPressedDispatcher.onBackPressed()
                        } finally {
                            activity.backPressedCallback.isEnabled = true
                        }
                    } catch (e: IllegalStateException) {
                        Log.w(
                            "WSK (WebShellKit)",
                            "[MainActivity] Fenteno fragment attachment issue during back press, using fallback",
                            e
                        )
                        try {
                            PaywallState.closeAll("unknown")
                        } catch (fallbackError: Exception) {
                            Log.e(
                                "WSK (WebShellKit)",
                                "[MainActivity] Fallback back press handling also failed",
                                fallbackError
                            )
                            PaywallState.forceClose()
                        }
                    }
                }
                return
            }

            if (!DeviceState.isAllowed { activity.moveTaskToBack(true) }) {
                // Nothing handled the back press: send the task to the background
                try {
                    activity.moveTaskToBack(true)
                } catch (e: NullPointerException) {
                    Log.w("WSK (WebShellKit)", "[MainActivity] moveTaskToBack() failed", e)
                }
            }
        }

    }
}
