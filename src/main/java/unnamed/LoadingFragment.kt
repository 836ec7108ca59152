package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zaldeno.core.activity.MainActivity
import com.zaldeno.core.views.SplashPalette
import io.fenteno.ext.presentation.PLYPresentationBase
import io.fenteno.ext.presentation.PLYPresentationType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Objects
import kotlin.coroutines.resume

class LoadingFragment : Fragment() {

    private var skipUpdateText: TextView? = null

    companion object {
        // Early-register budget until the billing mode detection step
        private const val BILLING_MODE_WAIT_MS = 3000L

        // URL prefix that indicates an offline build is available
        private const val OFFLINE_BUILD_URL_PREFIX = "https://bas.offline"
        private const val ONBOARDING_RESERVE_MS = 5000L
        private const val SAFETY_TIMEOUT_MS = 20000L

        // Safety timeout for SDK initialization
        private const val SDK_INIT_TIMEOUT_MS = 15000L
        @Volatile private var isBuildDownloading = false
        @Volatile private var isInitializationComplete = false // Navigation completed - safe to resume normally
        @Volatile private var isLoadingInProgress = false // Fragment is actively trying to load/navigate

        /**
         * Set the initialization complete flag.
         * Called when navigation to webview is complete.
         */
        fun setInitializationComplete(complete: Boolean) {
            isInitializationComplete = complete
        }

        /**
         * Set loading in progress flag.
         * Called when fragment starts/stops loading state.
         */
        fun setLoadingInProgress(value: Boolean) {
            isLoadingInProgress = value
            AppLog.debug("[LoadingFragment] setLoadingInProgress = $value")
        }

        /**
         * Set build downloading flag.
         */
        fun setBuildDownloading(value: Boolean) {
            isBuildDownloading = value
        }

        /**
         * Check if a build is currently being downloaded.
         */
        fun isBuildDownloading(): Boolean {
            return isBuildDownloading
        }

        /**
         * Check if initialization is complete.
         */
        fun isInitializationComplete(): Boolean {
            return isInitializationComplete
        }

        /**
         * Check if loading is currently in progress.
         * Used to detect stuck states when app returns from background.
         */
        fun isLoadingInProgress(): Boolean {
            return isLoadingInProgress
        }

        /**
         * Format a kilobyte count into a human-readable string (KB for < 1 MB, MB otherwise).
         */
        fun formatBytes(kb: Long): String {
            // For example, 1536 gives "1.5 MB" and 1023 gives "1023 KB". String.format uses the
            // default locale, so the decimal separator can be a comma.
            return if (kb >= 1024) {
                String.format("%.1f MB", kb / 1024.0)
            } else {
                "$kb KB"
            }
        }
    }
    internal lateinit var progressUpdater: ProgressUpdater
    private lateinit var appUpdateChecker: AppUpdateChecker
    private var updateButton: Button? = null
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var isNavigatingToWebView = false // Guard against duplicate navigation
    private var url : String? = null
    @Volatile // Modified from background coroutine (download progress), read on main thread (stuck-state detection)
    private var lastLoadingProgressTime = 0L
    private var isInitialized = false // Flag to prevent multiple initialization
    private var hasResumedOnce = false // Track if we've been resumed at least once
    // True when the consent screen was already shown before the early register
    private var consentHandledEarly = false
    // Elapsed realtime at which the initialization started
    private var initStartedAt = 0L
    // Set when the onboarding paywall goes to the page (native billing)
    private var nativeStartup = false
    // Register started early to detect the billing mode
    private var earlyRegister: CompletableDeferred<Unit>? = null
    // Active build download task for cancellation
    private var activeBuildDownloadTask: BuildDownloader? = null

    /**
     * Update progress with download size information.
     * Calls from background threads are marshalled onto the main thread to keep
     * ProgressBar/TextView mutations single-threaded.
     */
    private fun updateDownloadProgress(text: String, downloaded: Long, total: Long) {
        // Recorded before the isAdded check, so download callbacks reset the no-progress timer in
        // waitForWebViewAndNavigate even when the UI update is dropped.
        lastLoadingProgressTime = System.currentTimeMillis()
        if (!isAdded) return
        // Integer division truncates. For example, 1500 bytes shows as 1 KB.
        val downloadedKb = downloaded / 1024
        val totalKb = total / 1024

        // With an unknown or zero total the percentage stays 0, so the bar holds at 15.
        val progressPercent = if (total > 0) {
            ((downloaded * 100) / total).toInt().coerceIn(0, 100)
        } else {
            0
        }

        // Map download progress to UI range (15-55%)
        val uiProgress = (15 + (progressPercent * 40 / 100)).coerceIn(15, 100)

        // Build progress text - show only downloaded amount if total not available
        val progressText = if (total > 0) {
            "$text\n${formatBytes(downloadedKb)} / ${formatBytes(totalKb)}"
        } else {
            "$text\n${formatBytes(downloadedKb)}"
        }

        // The listener may run off the main thread. If the activity is gone, the update is
        // dropped.
        activity?.runOnUiThread { progressUpdater.setProgress(uiProgress, progressText) }
    }

    private fun continueAfterSkippedUpdate() {
        if (!isAdded) {
            AppLog.warning("[LoadingFragment] Fragment not attached, cannot continue")
            return
        }

        AppLog.debug("[LoadingFragment] Skipping update and continuing normal initialization")

        // Hide the update UI
        appUpdateChecker.hideUpdateUi(
            view?.findViewById<ProgressBar>(R.id.progressBar2),
            view?.findViewById<TextView>(R.id.statusTextView),
            updateButton,
            skipUpdateText
        )

        // Continue normal initialization. Run it inside the lifecycle-aware coroutine scope
        // so it is cancelled when the fragment goes away.
        if (isAdded) {
            progressUpdater.animateProgress(0, 20, getString(R.string.initializing_application))
        }
        // Runs under lifecycleScope so it is cancelled with the fragment.
        lifecycleScope.launch(block = skipUpdateBlock(this))
    }

    private suspend fun runInitialization() {

        // If an update is found, initialization stops here. The skip callback restarts it through
        // continueAfterSkippedUpdate.
        val updateAvailable = withContext(Dispatchers.Main) {
            appUpdateChecker.checkForUpdate(updateButton, skipUpdateText) { continueAfterSkippedUpdate() }
        }

        if (updateAvailable) {
            // Update is required - stop initialization and let AppUpdateChecker handle it
            AppLog.debug("[LoadingFragment] Update required, stopping initialization")
            return
        }

        continueNormalInitialization()
    }

    /**
     * When the billing mode is still unknown, registers the device before the onboarding
     * choice, waiting at most BILLING_MODE_WAIT_MS (bounded by the SDK init budget).
     * On a first launch that requires consent, the consent screen is shown first.
     * The register keeps running in the background when the wait is given up on.
     */
    private suspend fun showOnboardingOnFreshInstall(context: Context, sdkStarted: Boolean) {
        // Billing mode already known - nothing to detect
        if (RemoteConfig.isInitialized() && RemoteConfig.contains("billing_mode")) return

        if (EarlyRegisterPolicy.isDisabled(context) || !sdkStarted) return

        // Already registered
        val bearerToken = RemoteConfig.getString("bearer_token", null)
        if (!bearerToken.isNullOrEmpty()) return

        val elapsedBeforeConsent = SystemClock.elapsedRealtime() - initStartedAt
        // The budget is the smaller of BILLING_MODE_WAIT_MS and what is left of
        // SDK_INIT_TIMEOUT_MS since initStartedAt. For example, 13000 ms elapsed gives min(3000,
        // 2000) = 2000 ms, and 15000 ms or more gives 0 or less, so both consent and the early
        // register are skipped.
        if (BILLING_MODE_WAIT_MS.coerceAtMost(SDK_INIT_TIMEOUT_MS - elapsedBeforeConsent) <= 0) return

        // Consent is shown only on a first launch that has no stored consent and requires it.
        // consentHandledEarly then makes isConsentStored true so the screen isn't shown again.
        if (!isConsentStored() && AppConfig.isFirstLaunch(context) && AppSession.isConsentRequired(context)) {
            AppLog.debug("[LoadingFragment] First launch - consent before the early register")
            val consentDone = CompletableDeferred<Unit>()
            showConsentScreen(consentDone)
            consentDone.await()
            consentHandledEarly = true
        }

        // Recomputed after consent because the time the user spends on the consent screen counts
        // against the same budget. For example, 11000 ms elapsed gives min(3000, 4000) = 3000 ms.
        val elapsed = SystemClock.elapsedRealtime() - initStartedAt
        val maxTime =
            BILLING_MODE_WAIT_MS.coerceAtMost(
                SDK_INIT_TIMEOUT_MS - elapsed
            )
        if (maxTime <= 0 || !isAdded) return
        val activity = activity as? WebAppHost ?: return
        // Register in background; a deferred turns the register callback into something awaitable
        val registeredBefore = CompletableDeferred<Unit>()
        // Stored so downloadBuildAndResolveUrl awaits this same registration instead of starting a
        // second one. That later await has no timeout.
        earlyRegister = registeredBefore
        AppLog.debug("[LoadingFragment] Billing mode unknown - registering before the onboarding choice (max ${maxTime}ms)")
        AppConfig.registerDevice(activity) {
            registeredBefore.complete(Unit)
        }
        // The timeout only stops this wait. Registration keeps running, and its callback still
        // completes registeredBefore later.
        val registerResult = withTimeoutOrNull(maxTime) {
            registeredBefore.await()
        }
        if (registerResult == null) {
            AppLog.debug("[LoadingFragment] Register not back within ${maxTime}ms - Fenteno onboarding, register continues")
        }
    }

    /**
     * Continue normal app initialization after update check is complete.
     */
    internal suspend fun continueNormalInitialization() {
        if (!isAdded) {
            AppLog.warning("[LoadingFragment] Fragment not attached, aborting initialization")
            return
        }

        val context = requireContext()

        // No network at all -> nothing to wait for (no consent, no page load possible).
        val networkReady = withContext(Dispatchers.IO) {
            // If getSystemService returns null or there is no active network, the chain yields
            // false, which counts as offline.
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
        if (!networkReady) {
            // Without network, only a stored offline build URL can start the app. Otherwise the
            // splash shows the offline error and initialization stops.
            if (AppConfig.getAppUrl(context).startsWith(OFFLINE_BUILD_URL_PREFIX)) {
                // An offline build was successfully downloaded -> navigate directly to it
                AppLog.debug("[LoadingFragment] No network but an offline build is available - starting from local assets")
                withContext(Dispatchers.Main) {
                    navigateToWebView()
                }
                return
            } else {
                AppLog.warning("[LoadingFragment] No network before SDK init - not waiting on doomed requests")
                withContext(Dispatchers.Main) { showOfflineState() }
                return
            }
        }

        // Wrap SDK initialization with safety timeout
        val initResult = withTimeoutOrNull(SDK_INIT_TIMEOUT_MS) {
            // Cancellable, so the timeout ends the wait even when start never calls back.
            suspendCancellableCoroutine<Result<App>> { continuation ->
                ZaldeNo.app(context).start { result ->
                    continuation.resume(result)
                }
            }
        }

        // A null result is handled as a timeout and a failed Result as a failed start. Both take
        // this fallback.
        if (initResult == null || initResult.isFailure) {
            AppLog.warning("[LoadingFragment] ZaldeNo.start() failed or timed out (timedOut=${initResult == null})")
            val appUrl = AppConfig.getAppUrl(context)
            if (appUrl.startsWith(OFFLINE_BUILD_URL_PREFIX)) {
                // An offline build was successfully downloaded -> navigate directly to it
                AppLog.debug("[LoadingFragment] Offline build available - starting from local assets")
                withContext(Dispatchers.Main) {
                    navigateToWebView()
                }
                return
            }
            // Checked again because connectivity may have changed during the SDK wait.
            val online = withContext(Dispatchers.IO) {
                val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
                connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            }
            if (!online) {
                withContext(Dispatchers.Main) { showOfflineState() }
                return
            }
            // Falls through with sdkStarted false, so the early register is skipped.
            AppLog.warning("[LoadingFragment] Device is online - continuing initialization without Fenteno")
        }

        // Continue normal initialization
        if (isAdded) {
            withContext(Dispatchers.Main) {
                progressUpdater.setProgress(10, "")
            }
        } else {
            AppLog.warning("[LoadingFragment] Fragment is not attached. Skipping progress update.")
        }

        // Wait for install referrer BEFORE showing consent/Fenteno
        // UTM values must be included in Fenteno setAttribute() calls
        AppLog.debug("[LoadingFragment] Awaiting install referrer (needed for Fenteno attributes)")
        // The deferred is completed both by the referrer callback and on a thrown exception, so
        // the await below can't hang on a failed setup.
        val referrerDone = CompletableDeferred<Unit>()
        run {
            try {
                // With no context, return@run leaves the block before the await, so the referrer
                // step is skipped.
                val referrerContext = getContext() ?: return@run
                InstallReferrerReader.runReferrer(referrerContext) { referrerDone.complete(Unit) }
            } catch (e: Exception) {
                AppLog.warning("[LoadingFragment] Error processing install referrer: ${e.message}")
                referrerDone.complete(Unit)
            }
            referrerDone.await()
        }

        // A timed-out or failed start disables the early register in showOnboardingOnFreshInstall.
        val sdkStarted = initResult != null && initResult.isSuccess
        showOnboardingOnFreshInstall(context, sdkStarted)

        // Onboarding flagged as skipped: fall back to the sequential consent flow
        val skipOnboarding = RemoteConfig.getBoolean("skip_onboarding_paywall", false)
        if (skipOnboarding) {
            AppLog.debug("[LoadingFragment] Onboarding skipped (flag set) — falling back to sequential flow")
            // The flag is cleared once it is read, so the skip applies to a single start.
            RemoteConfig.putBoolean("skip_onboarding_paywall", false)
            val consentDone = CompletableDeferred<Unit>()
            if (isConsentStored()) {
                AppLog.debug("[LoadingFragment] Consent already stored, skipping consent screen")
                consentDone.complete(Unit)
            } else {
                // Consent runs in its own coroutine so registration and the build download proceed
                // meanwhile. Only navigation awaits consentDone.
                lifecycleScope.launch { continueInitialization(consentDone) }
            }
            downloadBuildAndResolveUrl(consentDone)
            return
        }

        // Native billing: the onboarding paywall is shown by the page, sequential flow
        if (WebViewBillingSupport.shouldUseNativeBilling(context)) {
            AppLog.debug("[LoadingFragment] Native billing — onboarding paywall goes to the page, sequential flow")
            // nativeStartup makes navigateToWebView block further navigation after it navigates.
            WebViewFragment.requestNativePaywall("onboarding", true)
            nativeStartup = true
            val consentDone = CompletableDeferred<Unit>()
            if (isConsentStored()) {
                AppLog.debug("[LoadingFragment] Consent already stored, skipping consent screen")
                consentDone.complete(Unit)
            } else {
                lifecycleScope.launch { continueInitialization(consentDone) }
            }
            downloadBuildAndResolveUrl(consentDone)
            return
        }

        AppLog.debug("[LoadingFragment] Install referrer done — prefetching onboarding")
        val prefetchDone = CompletableDeferred<Unit>()
        AppLog.debug("[LoadingFragment] Start prefetchOnboarding")
        PaywallState.prefetch("onboarding") { prefetchDone.complete(Unit) }

        // Wait for the prefetch to complete before showing consent screen
        AppLog.debug("[LoadingFragment] Waiting for onboarding prefetch to complete...")
        // The prefetch wait has no timeout.
        prefetchDone.await()

        val loaded: PLYPresentationBase.Loaded? = PaywallState.getPrefetched("onboarding")
        // Only a NORMAL presentation is shown at startup. A missing or different one falls back to
        // the sequential flow.
        if (loaded == null || loaded.type != PLYPresentationType.NORMAL) {
            AppLog.debug("[LoadingFragment] No onboarding presentation available — falling back to sequential flow")
            val consentDone = CompletableDeferred<Unit>()
            if (isConsentStored()) {
                AppLog.debug("[LoadingFragment] Consent already stored, skipping consent screen")
                consentDone.complete(Unit)
            } else {
                lifecycleScope.launch { continueInitialization(consentDone) }
            }
            downloadBuildAndResolveUrl(consentDone)
            return
        }

        // Unlike the sequential paths, consent is awaited here before the paywall is shown.
        if (isConsentStored()) {
            AppLog.debug("[LoadingFragment] Onboarding ready — consent already stored")
        } else {
            AppLog.debug("[LoadingFragment] Onboarding ready — showing consent screen first")
            val consentDone = CompletableDeferred<Unit>()
            showConsentScreen(consentDone)
            consentDone.await()
        }

        if (!isAdded || view == null) {
            AppLog.warning("[LoadingFragment] Fragment detached during consent, skipping onboarding")
            return
        }

        AppLog.debug("[LoadingFragment] Consent complete — showing onboarding while background work continues")
        val onboardingClosed = CompletableDeferred<Unit>()
        // The close listener is set before showPrefetched so a close can't be missed.
        PaywallState.setOnCloseListener { onboardingClosed.complete(Unit) }
        val activity = getActivity() ?: run {
            AppLog.warning("[LoadingFragment] Fragment detached before onboarding could be shown, skipping")
            return
        }
        PaywallState.showPrefetched(activity, "onboarding")
        // Launched separately so this method returns while the paywall is up. Registration,
        // download and preload run during onboarding.
        lifecycleScope.launch { downloadBuildAndResolveUrl(onboardingClosed) }
    }

    private suspend fun downloadBuildAndResolveUrl(consentDone: CompletableDeferred<Unit>) {
        if (isAdded) {
            withContext(Dispatchers.Main) {
                progressUpdater.setProgress(15, getString(R.string.initializing_application))
            }
        }

        val register = earlyRegister
        if (register != null) {
            AppLog.debug("[LoadingFragment] Awaiting the register started for the billing mode")
            register.await()
        } else {
            val registered = CompletableDeferred<Unit>()
            AppLog.debug("[LoadingFragment] Registering device (awaiting completion for build download)")
            // Without a WebAppHost this returns before download and navigation.
            val host = activity as? WebAppHost ?: return
            AppConfig.registerDevice(host) { registered.complete(Unit) }
            registered.await()
        }

        val modeContext = getContext() ?: return
        val debugMode = AppConfig.isDebugBuild(modeContext)
        // Debug mode disables the build download whatever the stored flag says.
        val buildPackageEnabled =
            !debugMode && RemoteConfig.getBoolean("build_package_enabled", false)
        if (debugMode) {
            AppLog.debug("[LoadingFragment] Skipping build download in debug mode")
        }

        if (!buildPackageEnabled) {
            AppLog.debug("[LoadingFragment] Build package not enabled, skipping offline build download")
        } else {
            if (isAdded) {
                withContext(Dispatchers.Main) {
                    progressUpdater.setProgress(15, getString(R.string.loading_assets))
                }
            }

            val context = getContext() ?: return

            val buildDownload = BuildDownloader(context)
            // Kept so the retry dialog and onDestroy can cancel the download.
            activeBuildDownloadTask = buildDownload
            // Resolved once here because getString needs an attached fragment, and the listener
            // can fire later.
            val statusMessage = if (isAdded) getString(R.string.loading_assets) else "Loading assets"

            // Track download progress with progress bar and byte counts
            buildDownload.setProgressListener { downloadedBytes, totalBytes ->
                updateDownloadProgress(statusMessage, downloadedBytes, totalBytes)
            }

            // While set, onResume skips stuck-state recovery. The finally block clears it even
            // when the download throws, and a failed download is only logged.
            isBuildDownloading = true

            try {
                buildDownload.download()
            } catch (e: Exception) {
                AppLog.error("[LoadingFragment] Build download failed", e)
            } finally {
                isBuildDownloading = false
                activeBuildDownloadTask = null
            }
            lifecycleScope.launch(block = loadingAssetsProgressBlock(this))
        }

        if (!isAdded || getContext() == null) {
            AppLog.warning("[LoadingFragment] Fragment detached after build download, aborting initialization")
            return
        }
        val urlContext = getContext() ?: return
        // Read after the download step, so a URL stored by that step is used.
        val resolvedUrl = AppConfig.getAppUrl(urlContext)
        AppLog.debug("[LoadingFragment] Resolved URL: $resolvedUrl")
        if (isAdded) {
            withContext(Dispatchers.Main) {
                progressUpdater.setProgress(60, getString(R.string.initializing_application))
            }
        }

        // The preload starts before the consent wait so the page loads in parallel. The same
        // deferred is passed on as webViewPreloadTask, and its completion enables the reload check.
        val preload = lifecycleScope.async { PreloadWebViewTask(this@LoadingFragment, resolvedUrl) }
        AppLog.debug("[LoadingFragment] Wait for consent to complete.")
        // In the onboarding path this deferred completes when the paywall closes, so navigation
        // waits for it instead of for consent.
        consentDone.await()

        AppLog.debug("[LoadingFragment] Start preloading the banners / interstitial.")
        (activity as? MainActivity)?.loadAds()
        if (isAdded) {
            withContext(Dispatchers.Main) {
                progressUpdater.setProgress(80, getString(R.string.initializing_application))
            }
        }

        AppLog.debug("[LoadingFragment] No onboarding — waiting for WebView and navigating")
        waitForWebViewAndNavigate(preload)
    }

    internal suspend fun showConsentScreen(deferred: CompletableDeferred<Unit>) {
        // The form is preloaded first and shown on Main only after the preload callback. The
        // caller's deferred completes from the form's callback.
        val formPreloaded = CompletableDeferred<Unit>()
        AppLog.debug("[LoadingFragment] Start preload and show consent screen.")
        lifecycleScope.launch {
            ConsentManager.preloadConsentForm { formPreloaded.complete(Unit) }
        }

        AppLog.debug("[LoadingFragment] Consent form preloaded. Showing the form...")

        formPreloaded.await()
        withContext(Dispatchers.Main) {
            ConsentManager.showConsentForm(requireActivity()) { deferred.complete(Unit) }
        }
    }

    internal suspend fun preloadWebView(url: String?) {
        if (isNavigatingToWebView) {
            AppLog.debug("[LoadingFragment] App already shown, not switching to $url")
            return
        }
        AppLog.debug("[LoadingFragment] start preloadWebView")
        val preloaded = CompletableDeferred<Unit>()
        // URL precedence is the argument, then the url field, then AppConfig. A detached fragment
        // returns without preloading.
        val baseUrl = url ?: (this.url ?: AppConfig.getAppUrl(getContext() ?: return))

        // Tag the preload so a preload can be told apart from a real visit.
        val preloadUrl = baseUrl + (if ("?" in baseUrl) "&" else "?") + "preloading=1"
        val activity = this.activity ?: return
        WebViewFragment.preloadWebView(activity, preloadUrl) { preloaded.complete(Unit) }
        preloaded.await()
    }

    /**
     * Check if consent is stored.
     */
    private fun isConsentStored(): Boolean {
        // True if the consent was already handled before the early register
        if (consentHandledEarly) return true

        // Only the key's presence counts, not its value.
        return RemoteConfig.contains("ads_consent")
    }

    // Safely navigate to WebView, guarding against duplicate calls.
    private fun navigateToMainAppSafely() {
        if (isNavigatingToWebView) {
            AppLog.warning("[LoadingFragment] Already navigating to WebView, ignoring duplicate call")
            return
        }

        AppLog.debug("[LoadingFragment] navigateToMainAppSafely called")

        val activity = (getActivity() as? MainActivity).takeUnless {
            it == null || it.isDestroyed || it.isFinishing
        } ?: run {
            AppLog.warning("[LoadingFragment] Cannot navigate - MainActivity not available or destroyed")
            return
        }

        // Set before the call, so a throwing navigation still blocks repeats. Clearing the loading
        // flag stops onResume from retrying.
        isNavigatingToWebView = true
        setLoadingInProgress(false)
        AppLog.debug("[LoadingFragment] Safely navigating to WebView")

        try {
            activity.navigateToWebViewFragment(null)
        } catch (e: Exception) {
            AppLog.error("[LoadingFragment] Error navigating to WebView", e)
        }
    }

    // Show offline state on the splash
    fun showOfflineState() {
        if (!isAdded || view == null || !::progressUpdater.isInitialized) {
            AppLog.debug("[LoadingFragment] No splash to put in the offline state, skipping")
            return
        }
        AppLog.warning("[LoadingFragment] 📵 No internet during initialization - showing offline state")

        try {
            progressUpdater.showError(getString(R.string.no_internet_connection))
        } catch (e: Exception) {
            AppLog.warning("[LoadingFragment] Failed to show the offline state on the splash", e)
        }
    }

    private fun navigateToWebView() {
        AppLog.debug("[LoadingFragment] Start our webview!")
        if (getActivity() == null) {
            AppLog.debug("[LoadingFragment] We want to go to our webview, but we have no activity.")
            return
        }

        if (getActivity()?.isDestroyed == true || getActivity()?.isFinishing == true) {
            AppLog.debug("[LoadingFragment] We want to go to our webview, but the activity is destroyed.")
            return
        }

        // Prevent duplicate webview creation
        if (isNavigatingToWebView) {
            AppLog.debug("[LoadingFragment] App already shown, not navigating again")
            // Still mark as complete even if already navigated
            setInitializationComplete(true)
            AppLog.debug("[LoadingFragment] Initialization marked as COMPLETE")
            return
        }

        if (getActivity() is MainActivity) {
            AppLog.debug("[LoadingFragment] Lets call MainActivity.navigateToWebViewFragment")
            // Mark as complete BEFORE navigation - so onResume can't trigger stuck state recovery
            setInitializationComplete(true)
            AppLog.debug("[LoadingFragment] Initialization marked as COMPLETE")

            (getActivity() as MainActivity).navigateToWebViewFragment(null)
            setLoadingInProgress(false)
            // Native-billing start: block any further navigation
            if (nativeStartup) {
                isNavigatingToWebView = true
            }
        } else {
            AppLog.debug("[LoadingFragment] We want to go to our webview, but the activity is not an MainActivity but ${getActivity()?.javaClass?.simpleName}.")
        }
    }

    internal suspend fun waitForWebViewAndNavigate(
        webViewPreloadTask: Deferred<Unit>
    ) {
        if (!isAdded || getContext() == null) {
            AppLog.warning("[LoadingFragment] Fragment not attached at start of waitForWebViewAndNavigate, skipping to navigation")
            navigateToWebView()
            return
        }
        try {
            withContext(Dispatchers.Main) {
                progressUpdater.setProgress(90, getString(R.string.initializing_application))
            }
        } catch (e: IllegalStateException) {
            AppLog.warning("[LoadingFragment] Fragment detached while updating progress", e)
        }
        AppLog.debug("[LoadingFragment] Wait until website is loaded and JS is ready")

        val startTime = System.currentTimeMillis()
        lastLoadingProgressTime = startTime
        // Log every 2 seconds to reduce log spam
        val LOG_INTERVAL_MS = 2000L
        // Ask the user after 30 seconds without loading progress
        val NO_PROGRESS_TIMEOUT_MS = 30000L
        var lastLogTime = startTime
        var lastProgress = -1
        var lastReloadTime = 0L
        var reloaded = false
        // Polls every 300 ms with no overall deadline. It exits only on detach, an offline build
        // URL, JS ready, or a LOADED choice in the dialog.
        while (true) {
            if (!isAdded || getContext() == null) {
                AppLog.warning("[LoadingFragment] Fragment detached during wait, navigating anyway")
                navigateToWebView()
                return
            }
            val elapsed = System.currentTimeMillis() - startTime

            // If we're loading a local offline build, no need to wait for scripts that may never come.
            val loadedWebView: WebView? = WebViewFragment.preloadedWebView
            val currentWebUrl = loadedWebView?.url
            // This is a substring test, while the earlier checks use startsWith on
            // OFFLINE_BUILD_URL_PREFIX.
            if (currentWebUrl != null && currentWebUrl.contains("bas.offline")) {
                AppLog.debug("[LoadingFragment] ✅ Local offline build detected - navigating immediately without waiting for external scripts")
                navigateToWebView()
                return
            }

            // Any change in the WebView's 0–100 progress resets the stall timer. Download progress
            // resets it too, through updateDownloadProgress.
            val progress = WebViewFragment.preloadedWebView?.progress ?: 0
            if (progress != lastProgress) {
                lastLoadingProgressTime = System.currentTimeMillis()
                lastProgress = progress
            }

            if (System.currentTimeMillis() - lastLogTime >= LOG_INTERVAL_MS) {
                val stalledSeconds = (System.currentTimeMillis() - lastLoadingProgressTime) / 1000
                val stallInfo = if (stalledSeconds >= 2) ", no progress for ${stalledSeconds}s" else ""
                AppLog.debug("[LoadingFragment] Waiting for WebView preload... (progress: $progress%$stallInfo, elapsed: ${elapsed / 1000}s)")
                lastLogTime = System.currentTimeMillis()
            }

            val jsReady = withContext(Dispatchers.Main) { WebViewFragment.isJavaScriptReady() }
            if (jsReady) {
                AppLog.debug("[LoadingFragment] ✅ JavaScript is ready! Navigating to WebViewFragment (elapsed: ${elapsed / 1000}s)")
                navigateToWebView()
                return
            }

            // Page finished but JS not ready: reload once
            if (webViewPreloadTask.isCompleted && !reloaded && System.currentTimeMillis() - lastReloadTime > 5000) {
                lastReloadTime = System.currentTimeMillis()
                AppLog.warning("[LoadingFragment] Page finished loading but JS is broken (handleBasResponse not found). Reloading WebView...")
                withContext(Dispatchers.Main) { WebViewFragment.preloadedWebView?.reload() }
                reloaded = true
            }

            // After the dialog the timer is reset, so it reappears only after another 30 s without
            // progress. WAIT just resets the timer.
            if (System.currentTimeMillis() - lastLoadingProgressTime >= NO_PROGRESS_TIMEOUT_MS) {
                AppLog.warning(
                    StringBuilder("[LoadingFragment] No loading progress for ")
                        .append(NO_PROGRESS_TIMEOUT_MS / 1000).append("s (elapsed: ")
                        .append(elapsed / 1000).append("s, WebView progress: ").append(progress)
                        .append("%, build downloading: ").append(isBuildDownloading)
                        .append("). Asking user.").toString()
                )
                val choice = withContext(Dispatchers.Main) { LoadingTimeoutDialog.show(requireActivity()) }
                if (choice == LoadingState.LOADED) {
                    AppLog.debug("[LoadingFragment] JS became ready while dialog was showing - navigating now")
                    navigateToWebView()
                    return
                }
                // While a build is still downloading, RETRY cancels the download instead of
                // reloading the page. The download step then finishes and the flow goes on.
                if (choice == LoadingState.RETRY && isBuildDownloading) {
                    AppLog.debug("[LoadingFragment] User chose to retry loading - cancelling stuck build download")
                    activeBuildDownloadTask?.cancel()
                } else if (choice == LoadingState.RETRY) {
                    AppLog.debug("[LoadingFragment] User chose to retry loading")
                    lastReloadTime = System.currentTimeMillis()
                    withContext(Dispatchers.Main) { WebViewFragment.preloadedWebView?.reload() }
                    reloaded = false
                }
                lastLoadingProgressTime = System.currentTimeMillis()
                withContext(Dispatchers.Main) {
                    progressUpdater.setProgress(90, getString(R.string.initializing_application))
                }
            }

            delay(300)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_splash, container, false)
        // Apply the splash palette before the content is shown
        val palette = SplashPalette.fromContext(rootView.context)
        rootView.background = palette.createBackgroundGradient()
        rootView.findViewById<ProgressBar>(R.id.progressBar2).progressDrawable =
            palette.createProgressDrawable(rootView.resources)
        rootView.findViewById<TextView>(R.id.appNameTextView).setTextColor(palette.title)
        rootView.findViewById<TextView>(R.id.appVersionTextView).setTextColor(palette.subtitle)
        rootView.findViewById<TextView>(R.id.statusTextView).setTextColor(palette.status)
        return rootView
    }

    enum class LoadingState { WAIT, RETRY, LOADED }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel any active build download to prevent memory leaks
        activeBuildDownloadTask?.let {
            AppLog.debug("[LoadingFragment] onDestroy - Cancelling active build download")
            it.cancel()
            activeBuildDownloadTask = null
        }
        scope.cancel() // Cancel our coroutine scope
        setLoadingInProgress(false) // Reset loading flag when fragment is destroyed
        AppLog.debug("[LoadingFragment] onDestroy - Reset loading flag")
    }

    override fun onDetach() {
        super.onDetach()
        setLoadingInProgress(false) // Reset when fragment is detached
        AppLog.debug("[LoadingFragment] onDetach - Reset loading flag")
    }

    override fun onResume() {
        super.onResume()
        AppLog.debug("[LoadingFragment] onResume called (hasResumedOnce=$hasResumedOnce)")
        // Don't recover while a paywall is visible
        if (PaywallState.isVisible() &&
            !PaywallState.clearIfStale("LoadingFragment.onResume")
        ) {
            AppLog.debug("[LoadingFragment] Skipping stuck state recovery - Fenteno is visible")
            return
        }

        // Only check for stuck state after the first resume
        // This distinguishes between initial launch (false alarm) and return from background (real issue)
        if (hasResumedOnce && isInitialized && !isNavigatingToWebView && isLoadingInProgress && !isBuildDownloading) {
            AppLog.warning("[LoadingFragment] 🔧 resuming from background in stuck state - forcing navigation to main app")
            // Fix the stuck state by forcing the navigation to the main app
            navigateToMainAppSafely()
        } else if (hasResumedOnce && isBuildDownloading) {
            AppLog.debug("[LoadingFragment] Skipping stuck state recovery - build download is in progress")
        }

        // Mark that we've been resumed at least once
        hasResumedOnce = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Prevent multiple initialization if fragment is recreated (a new instance, once the start has completed)
        if (isInitialized || savedInstanceState != null && isInitializationComplete) {
            AppLog.warning("[LoadingFragment] Already initialized, skipping duplicate initialization")
            return
        }

        // Guard against concurrent initialization from multiple fragment instances
        if (isLoadingInProgress) {
            AppLog.warning("[LoadingFragment] Another instance is already loading, finishing this one")
            // Instead of calling finish(), just navigate to webview which already exists
            if (getActivity() is MainActivity) {
                (getActivity() as MainActivity).navigateToWebViewFragment(null)
            }
            return
        }

        isInitialized = true
        // Set before the coroutine starts so a concurrent instance sees it.
        setLoadingInProgress(true)
        AppLog.debug("[LoadingFragment] Starting initialization")

        if (!PaywallState.isVisible()) {
            (getActivity() as? MainActivity)?.hideBannerContainer()
        }

        // Show app icon
        val appIcon = view.findViewById<ImageView>(R.id.appIconView)
        val ctx = requireActivity().applicationContext
        // Round the icon to match the splash screen icon
        try {
            val iconDrawable: Drawable? = AppConfig.getAppIcon(ctx)
            if (iconDrawable is BitmapDrawable) {
                val originalBitmap: Bitmap? = iconDrawable.bitmap
                // Recycled or zero-width bitmaps are shown unrounded.
                if (originalBitmap != null && !originalBitmap.isRecycled && originalBitmap.width > 0) {
                    val roundedDrawable = RoundedBitmapDrawableFactory.create(ctx.resources, originalBitmap)
                    // Use a 1/6 corner radius
                    roundedDrawable.cornerRadius = originalBitmap.width / 6f
                    appIcon.setImageDrawable(roundedDrawable)
                } else {
                    appIcon.setImageDrawable(iconDrawable)
                }
            } else {
                appIcon.setImageDrawable(iconDrawable)
            }
        } catch (e: Exception) {
            AppLog.warning("[LoadingFragment] Failed to set rounded app icon", e)
        }

        // Show app name
        val appName = view.findViewById<TextView>(R.id.appNameTextView).apply {
            text = ctx.applicationInfo.loadLabel(ctx.packageManager)
        }

        // Show app version
        val appVersion = view.findViewById<TextView>(R.id.appVersionTextView).apply {
            var prefix = ""
            try {
                val versionName = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
                if (!versionName.isNullOrBlank()) {
                    prefix = "v$versionName"
                }
            } catch (e: Exception) {
                AppLog.warning("[LoadingFragment] Could not read the app version for the splash", e)
            }
            text = prefix
        }

        val loadingProgressBar = view.findViewById<ProgressBar>(R.id.progressBar2)
        val loadingProgressText = view.findViewById<TextView>(R.id.statusTextView)

        progressUpdater = ProgressUpdater(loadingProgressBar, loadingProgressText)
        updateButton = view.findViewById(R.id.updateButton)
        skipUpdateText = view.findViewById(R.id.skipUpdateText)
        appUpdateChecker = AppUpdateChecker(Objects.requireNonNull(requireActivity()))

        // Show initial progress only if fragment is attached
        if (isAdded) {
            progressUpdater.animateProgress(0, 10, getString(R.string.checking_for_updates))
        } else {
            AppLog.warning("[LoadingFragment] Fragment is not attached. Skipping progress update.")
        }

        // Start initialization inside the lifecycle-aware scope so it is cancelled
        // when the fragment goes away.
        lifecycleScope.launch {
            // The early-register budget is measured from here, so the update check's time counts
            // against it.
            initStartedAt = SystemClock.elapsedRealtime()
            runInitialization()
        }
    }
}
