/*
 * Keeps one WebView in process-wide companion state so it can be built and loaded before any
 * fragment exists, then moved into whichever WebViewFragment instance creates its view.
 * preloadWebView builds and configures that WebView once: asset loaders, the WebAppInterface
 * bridge, the chrome client, the JavaScript interfaces and the web client. On every call it also
 * refills the native listener lists and loads the URL unless the WebView already shows it.
 * onViewCreated takes the WebView from any old parent, adds it to this fragment's container, marks
 * it visible and delivers a deferred resume. Deep links, paywall placements, notification taps and
 * resume requests that arrive while the bridge is missing are held in prefs, fields or config and
 * delivered once webAppInterface exists.
 */
package unnamed

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.zaldeno.core.R
import com.zaldeno.core.activity.MainActivity
import com.zaldeno.core.application.MyApplication
import com.zaldeno.core.webapp.WebAppController
import com.zaldeno.core.webapp.WebAppInterface
import java.io.File
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.json.JSONTokener
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * An instance holds only its container and an optional start URL; the WebView and everything wired
 * to it live in the companion and outlive every instance. The empty primary constructor is the one
 * the fragment framework uses when it recreates the fragment.
 */
class WebViewFragment() : Fragment() {

    companion object {
        /**
         * The WebView shared by every instance. preloadWebView assigns it during its first build,
         * and every later preloadWebView call and every onViewCreated reuses it.
         */
        var preloadedWebView: WebView? = null
        /**
         * Assigned only in the first-build path of preloadWebView. Every reader in this file first
         * checks isInitialized or catches UninitializedPropertyAccessException, as onDestroyView
         * does.
         */
        private lateinit var webAppInterface : WebAppInterface

        // Lets code outside the companion check whether webAppInterface was set
        private fun isWebAppInterfaceInitialized(): Boolean = ::webAppInterface.isInitialized
        /**
         * Returns null rather than throwing when it is called before the first build.
         */
        fun getWebAppInterface(): WebAppInterface? = if (isWebAppInterfaceInitialized()) webAppInterface else null

        /**
         * Set together with the WebView's webChromeClient. The fragment forwards permission
         * results to it, and onViewCreated points it at the current activity.
         */
        private var customWebChromeClient: WebAppController? = null
        fun getWebChromeClient(): WebAppController? { return customWebChromeClient }
        /**
         * Both loaders are built only when a new WebView is built. assetLoader serves app assets
         * under bas.local. offlineAssetLoader stays null unless an offline build is present on
         * disk.
         */
        var assetLoader: AssetLoader? = null
        var offlineAssetLoader: AssetLoader? = null

        /**
         * Held weakly so the companion does not keep a destroyed activity alive. preloadWebView
         * and onViewCreated refresh it, and the banner and fullscreen listeners read it when they
         * are invoked, so they always reach the latest activity.
         */
        @JvmStatic var weakActivity: WeakReference<Activity>? = null

        /**
         * Attached to the WebView only when it is first built, in insertion order. An entry added
         * after that point is not attached to the existing WebView.
         */
        val customJsInterfaces = LinkedHashMap<String, JsInterface>()
        val basLocalPathHandlers = LinkedHashMap<String, (Uri) -> WebResourceResponse?>()

        var showBanner = false
        /**
         * Counts ACTION_DOWN touches on the WebView. It drops back to 0 once 1500 ms pass without
         * a touch, or when it reaches 10 in a debug build.
         */
        var tapCount = 0
        private val resetTapCountHandler = Handler(Looper.getMainLooper())
        private val tapResetRunnable = Runnable {  tapCount = 0 }

        fun resetTapCount() {
            tapCount = 0
        }

        /**
         * Asks the page to refresh itself over the bridge instead of reloading the WebView;
         * navigate uses this when the target URL is already showing. Before the first build it
         * only logs a warning.
         */
        fun refreshWebPage() {
            AppLog.debug("[WebViewFragment] Sending refresh signal to the webbrowser.")
            if (isWebAppInterfaceInitialized()) {
                webAppInterface.sendRefreshSignal()
            } else {
                Log.w("BAS (ZaldeNo)", "[WebViewFragment] webAppInterface not initialized yet, cannot send refresh signal")
            }
        }

        /**
         * onDestroyView removes visibilityCheckRunnable from this main-thread handler, so a check
         * that is already scheduled does not run after the view is gone.
         */
        private val visibilityCheckHandler = Handler(Looper.getMainLooper())
        var visibilityCheckRunnable: Runnable? = null

        /**
         * Volatile so that a write on one thread is seen by readers on other threads. It holds at
         * most one placement, and a newer request overwrites one that was not yet delivered.
         * processPendingDeepLinks clears it when it hands the placement to the page.
         */
        @Volatile
        private var pendingPaywallPlacement: String? = null

        /**
         * Store a pending native paywall.
         * @param deferShow If true, only stores the placement without showing
         */
        fun requestNativePaywall(placement: String, deferShow: Boolean = false) {
            AppLog.debug("[WebViewFragment] Native paywall requested: $placement")
            pendingPaywallPlacement = placement

            if (deferShow) return

            // Posting to the main looper runs the show on the main thread in a later pass, after
            // the placement above is already stored, whatever thread called in.
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                com.zaldeno.core.helper.SharedMethods.showNativePaywallIfPending()
            }
        }

        /**
         * Set by onAppForeground. It is cleared only at the moment resumeApp is actually sent, so
         * a resume requested while the WebView is hidden waits for resumeAppIfReady to be called
         * again.
         */
        var pendingResumeApp = false
        /**
         * onViewCreated sets this to true after adding the WebView; preloadWebView recomputes it
         * from the live view.
         */
        var isWebViewAttachedAndVisible = false
        var lastRequestedBannerType: String? = null

        /**
         * Delivers three queues in order: a stored deep link, the pending paywall placement, then
         * stored notification taps. It returns before touching any of them while the paywall
         * screen is visible, so nothing is consumed then. Each queue is cleared only after it was
         * sent, and stays for a later call when the bridge is missing.
         */
        fun processPendingDeepLinks(activity: Activity) {
            AppLog.debug("[WebViewFragment] Checking for pending deep links")
            
            // Don't process deeplinks if Fenteno is visible
            if (PaywallState.isVisible()) {
                AppLog.debug("[WebViewFragment] Fenteno is visible, skipping pending deeplink processing")
                return
            }
            
            // Check for pending deep link
            var pendingDeepLink: String? = null
            try {
                // Read inside try, so a failing prefs read only logs and is treated as if no link
                // were stored.
                val deeplinkPrefs = activity.getSharedPreferences("deeplink_prefs", Activity.MODE_PRIVATE)
                pendingDeepLink = deeplinkPrefs.getString("pending_deeplink", null)
                AppLog.debug("Retrieved pending deep link: $pendingDeepLink")
            } catch (e: Exception) {
                Log.e("BAS (ZaldeNo)", "Error retrieving pending deep link", e)
            }
            
            if (pendingDeepLink != null) {
                AppLog.debug("[WebViewFragment] Found pending deep link, sending to WebView: $pendingDeepLink")
                if (::webAppInterface.isInitialized) {
                    // The link is wrapped in double quotes so the event data arrives as a JSON
                    // string literal.
                    webAppInterface.sendEvent("deeplink", "\"$pendingDeepLink\"")
                    
                    // Clear the pending deep link
                    try {
                        val deeplinkPrefs = activity.getSharedPreferences("deeplink_prefs", Activity.MODE_PRIVATE)
                        // Removed only after sendEvent has run. apply() writes the change to disk
                        // asynchronously.
                        deeplinkPrefs.edit().remove("pending_deeplink").apply()
                        AppLog.debug("Cleared pending deep link")
                    } catch (e: Exception) {
                        Log.e("BAS (ZaldeNo)", "Error clearing pending deep link", e)
                    }
                } else {
                    Log.w("BAS (ZaldeNo)", "[WebViewFragment] WebAppInterface not initialized, cannot send deeplink")
                }
            } else {
                AppLog.debug("[WebViewFragment] No pending deep link found")
            }

            // Copied to a local so the null check and the send use the same value, even if the
            // volatile field changes in between.
            val pendingPaywall = pendingPaywallPlacement
            if (pendingPaywall != null && ::webAppInterface.isInitialized) {
                pendingPaywallPlacement = null
                webAppInterface.showNativePaywall(pendingPaywall)
            }

            // Each entry is expected to be an object with identifier, data and action. Entries
            // that are not objects are skipped by optJSONObject and continue.
            val pendingTaps = NotificationScheduler.loadPendingTaps()
            if (pendingTaps.length() > 0) {
                if (::webAppInterface.isInitialized) {
                    for (i in 0 until pendingTaps.length()) {
                        val tap = pendingTaps.optJSONObject(i) ?: continue
                        val identifier = tap.optString("identifier")
                        // isNull is true both for a missing key and for JSON null, so both become
                        // Kotlin null here, not the empty string optString would return.
                        val rawData: String? = if (tap.isNull("data")) null else tap.optString("data")
                        val rawAction: String? = if (tap.isNull("action")) null else tap.optString("action")

                        AppLog.debug("Sending notification tap event for: $identifier action=$rawAction")

                        // Parsed JSON when possible, otherwise the raw string
                        val dataValue: Any? = rawData?.let {
                            // nextValue parses the stored string. "{\"a\":1}" becomes a
                            // JSONObject, "42" becomes the number 42, and an unquoted word such as
                            // abc comes back as the String "abc". A parse error falls back to the
                            // raw string, and absent data becomes JSONObject.NULL so the key is
                            // still written.
                            try { JSONTokener(it).nextValue() } catch (e: Exception) { it } ?: JSONObject.NULL
                        } ?: JSONObject.NULL

                        // For a tap with identifier id1, data {"a":1} and no action, this builds
                        // {"event":"notificationTapped","response":"id1","data":{"a":1},"action":null}.
                        val event = JSONObject()
                            .put("event", "notificationTapped")
                            .put("response", identifier)
                            .put("data", dataValue)
                            .put("action", rawAction ?: JSONObject.NULL)
                            .toString()

                        webAppInterface.sendJsonEvent(event)
                    }
                    // The stored list is removed only after every tap in it was sent. When the
                    // bridge is missing, the else branch keeps it for the next call.
                    RemoteConfig.remove("notification-pending-taps")
                    AppLog.debug("[WebViewFragment] Delivered ${pendingTaps.length()} pending notification tap(s)")
                } else {
                    Log.w("BAS (ZaldeNo)", "[WebViewFragment] WebAppInterface not initialized, keeping pending notification taps")
                }
            }
        }

        private var pageCommitVisibleReceived = false
        /**
         * navigate and reloadCurrentPage reset this to false, so each new page or reload starts
         * without a recorded attempt.
         */
        private var visibilityReloadAttempted = false

        // Checks whether the page has defined its handleBasResponse function
        fun checkJsReady(callback: (Boolean) -> Unit) {
            // Answers false at once when there is no WebView, or when evaluateJavascript throws.
            // Otherwise the answer arrives asynchronously: the JSON result of the typeof test,
            // "true" or "false", is handed to the CallbackAdapter.
            if (preloadedWebView == null) {
                callback(false)
                return
            }
            try {
                preloadedWebView!!.evaluateJavascript(
                    "(typeof handleBasResponse === 'function')",
                    @Suppress("UNCHECKED_CAST") (CallbackAdapter(0, callback) as android.webkit.ValueCallback<String>))
            } catch (e: Exception) {
                Log.e("BAS (ZaldeNo)", "[WebViewFragment] Error checking JS readiness", e)
                callback(false)
            }
        }
        // The page defines its response handler once its script runs
        suspend fun isJavaScriptReady(): Boolean = suspendCancellableCoroutine { checkJsReady(ResumeCallback(it)) }
        private var pageStartedTime = 0L
        
        // Track if we should reload on next preloadWebView
        var reloadOnNextPreload = false

        // Callbacks for native events
        val onBannerShowListeners = mutableListOf<() -> Unit>()
        val onSmallBannerShowListeners = mutableListOf<() -> Unit>()
        val onBannerHideListeners = mutableListOf<() -> Unit>()
        val onSetBackgroundColorListeners = mutableListOf<(String) -> Unit>()
        /**
         * Unlike the banner lists, the fullscreen listeners return a Boolean, so a caller can tell
         * whether an activity handled the request.
         */
        val onEnterFullscreenListeners = mutableListOf<() -> Boolean>()
        val onExitFullscreenListeners = mutableListOf<() -> Boolean>()

        fun loadUrl(url: String) {
            // Does nothing when no WebView exists yet.
            preloadedWebView?.loadUrl(url)
        }

        /**
         * Creates an offline AssetLoader if an offline build exists, or null otherwise.
         * The offline build is read from context.filesDir/offline_build/
         */
        private fun createOfflineAssetLoader(activity: Activity): AssetLoader? {
            // The presence of index.html is the only test. When it exists, the whole offline_build
            // directory is served from the root path "/" of bas.offline.
            val offlineBuildDir = File(activity.filesDir, "offline_build")
            val indexHtml = File(offlineBuildDir, "index.html")
            
            if (!indexHtml.exists()) {
                return null
            }
            
            AppLog.debug("[WebViewFragment] Registering bas.offline asset loader for offline build")
            return AssetLoader.Builder().apply {
                domain = "bas.offline"
                pathHandlers.add(Pair("/", AssetLoader.FileHandler(activity, offlineBuildDir)))
            }.build()
        }

        // Helper function to flush cookies to persistent storage
        fun flushCookies() {
            try {
                AppLog.debug("[WebViewFragment] Flushing cookies to persistent storage")
                // Writes the cookies currently held in memory to persistent storage; a failure is
                // only logged.
                CookieManager.getInstance().flush()
            } catch (e: Exception) {
                Log.e("BAS (ZaldeNo)", "[WebViewFragment] Failed to sync cookies: ${e.message}", e)
            }
        }

        /** Wakes the WebView up (or lets it rest) with the app. */
        fun setActive(active: Boolean) {
            // Calls the WebView's onResume or onPause. Does nothing when no WebView exists.
            preloadedWebView?.let { if (active) it.onResume() else it.onPause() }
        }

        /** Back in the foreground: the page is told to resume once it can be. */
        fun onAppForeground() {
            // The flag is set first, so if any gate in resumeAppIfReady fails, a later call (for
            // example from onViewCreated) still delivers the resume.
            pendingResumeApp = true
            resumeAppIfReady()
        }

        /**
         * Four gates are checked in order: a pending request, an attached and visible WebView, no
         * paywall screen covering it, and an initialized bridge. The flag is cleared just before
         * sending, so each foregrounding produces at most one resumeApp.
         */
        fun resumeAppIfReady() {
            if (!pendingResumeApp) return
            if (!isWebViewAttachedAndVisible) {
                AppLog.debug("[WebViewFragment] resumeApp pending - WebView not visible yet")
                return
            }
            if (PaywallState.isVisible()) {
                AppLog.debug("[WebViewFragment] resumeApp pending - Fenteno screen is covering the WebView")
                return
            }
            if (!::webAppInterface.isInitialized) {
                AppLog.debug("[WebViewFragment] resumeApp pending - webAppInterface not initialized yet")
                return
            }
            pendingResumeApp = false
            AppLog.debug("[WebViewFragment] ⚠️ Notify our webview: Resume app")
            webAppInterface.resumeApp()
        }

        /**
         * Check if the current page is an error page (our custom error.html or default error page)
         * and we need to reload
         */
        fun isErrorOrBlankPage(): Boolean {
            // A null URL, meaning nothing has loaded yet, also counts. The contains test also
            // matches error.html when the URL carries a query or fragment.
            val currentUrl = preloadedWebView?.url
            return currentUrl == null || 
                   currentUrl.contains("file:///android_asset/error.html") ||
                   currentUrl == "about:blank"
        }

        // Call before attaching to a view
        fun preloadWebView(activity: Activity, url: String, pageLoaded: () -> Unit)
        {
            // Every call refreshes the activity reference and the visibility flag, builds the
            // WebView only if none exists, replaces the listener lists, and loads the URL unless
            // it is already showing. Exceptions are logged and never thrown, so the caller's
            // pageLoaded may never run.
            try {
                AppLog.debug("[WebViewFragment] Start preloading the webview with URL $url")

                // Set flag based on whether WebView is already attached and visible
                val isPreloaded = preloadedWebView != null
                val isAttached = preloadedWebView?.isAttachedToWindow == true
                val isShown = preloadedWebView?.isShown == true
                // True only for an existing WebView that is attached to a window and shown; a
                // WebView that still has to be built yields false.
                isWebViewAttachedAndVisible = isPreloaded && isAttached && isShown
                AppLog.debug("[WebViewFragment] Preloading with isWebViewAttachedAndVisible=$isWebViewAttachedAndVisible")

                // Updated before the build, so the build below and the listeners registered
                // further down all use this activity.
                weakActivity = WeakReference(activity)
                // The run block builds a WebView only when none exists. Its result is not used;
                // the WebView is stored by the assignment inside the block.
                preloadedWebView ?: run {
                    AppLog.debug("[WebViewFragment] Creating new WebView.")
                    WebView(activity).apply {
                    
                        // Enable Web Contents Debugging to allow Chrome inspection
                        WebView.setWebContentsDebuggingEnabled(AppConfig.isDebugBuild(activity))

                        // JavaScript and DOM storage are required by the page and its bridge.
                        // Media may autoplay without a user gesture, and mixed http/https content
                        // is always loaded.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.mediaPlaybackRequiresUserGesture = false
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

                        // The WebView may open file and content URLs, but script on a file page
                        // cannot reach other origins or other files.
                        settings.allowFileAccess = true
                        settings.allowContentAccess = true
                        settings.allowUniversalAccessFromFileURLs = false
                        settings.allowFileAccessFromFileURLs = false

                        // As the page last chose (setIncludeServerTrafficInCache); no cache until it does
                        settings.cacheMode = if (RemoteConfig.getBoolean("include_server_traffic_in_cache", false)) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_NO_CACHE
                        settings.userAgentString = UserAgentProvider.userAgent(activity)

                        // Enable geolocation support
                        settings.setGeolocationEnabled(true)
                        // getDir creates an app-private directory (named with the app_ prefix) to
                        // hold the geolocation database.
                        settings.setGeolocationDatabasePath(activity.getDir("database", android.content.Context.MODE_PRIVATE).path)
                        
                        // WebSettingsTuner runs only on API 26 and above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            WebSettingsTuner.applyTo(settings)
                        }
                        // Enable multiple windows support for popups
                        settings.setSupportMultipleWindows(true)
                        // Allow JavaScript to open windows automatically
                        settings.setJavaScriptCanOpenWindowsAutomatically(true)
                        
                        // Enable cookie support
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.setAcceptCookie(true)
                        // Third-party cookie acceptance is a per-WebView setting, which is why the
                        // WebView being built (this@apply) is passed.
                        cookieManager.setAcceptThirdPartyCookies(this@apply, true)

                        // Stored before the bridge is wired so the preloadedWebView!! uses below
                        // refer to this WebView. If the activity is gone, the return that follows
                        // leaves preloadWebView with this WebView stored but without clients,
                        // interfaces or a loaded URL.
                        preloadedWebView = this

                        (weakActivity?.get() ?: return).let { nonNullActivity ->
                            // Initialize offline asset loader (if offline build exists)
                            offlineAssetLoader = createOfflineAssetLoader(nonNullActivity)
                            
                            // Initialize AssetLoader for local files serving
                            assetLoader = AssetLoader.Builder().apply {
                                // Local assets are served under the bas.local domain, rooted at
                                // "/" of the app's asset folder.
                                domain = "bas.local"
                                pathHandlers.add(Pair("/", AssetLoader.AssetHandler(nonNullActivity)))
                            }.build()
                            
                            // Initialize WebAppInterface
                            webAppInterface = WebAppInterface(nonNullActivity as WebAppHost, preloadedWebView!!, NativeCallbacks())
                            (nonNullActivity.application as? MyApplication)?.registerWebAppInterface(webAppInterface)

                            // Initialize our extended WebChromeClient
                            customWebChromeClient = WebAppController(nonNullActivity, preloadedWebView!!)
                            // By this point the activity has passed the cast to WebAppHost above.
                            // Any other activity throws ClassCastException, which the catch at the
                            // end of preloadWebView only logs.
                            preloadedWebView!!.webChromeClient = customWebChromeClient
                            WebViewConfigurer.configure(preloadedWebView!!)

                            JsBridgeInstaller.install(nonNullActivity, preloadedWebView!!,
                                BridgeMessageHandler(webAppInterface),
                                BridgeErrorHandler(webAppInterface))
                            AppLog.debug("[WebViewFragment] Adding javascript interface: BAS")
                            // The bridge becomes visible to page script under the name BAS.
                            // Objects added with addJavascriptInterface take effect from the next
                            // page load, which here is the loadUrl further down.
                            preloadedWebView!!.addJavascriptInterface(
                                webAppInterface,
                                "BAS"
                            )
                            // Add all other javascript interfaces too
                            for ((name, jsInterface) in customJsInterfaces.entries) {
                                AppLog.debug("[WebViewFragment] Adding javascript interface: ${name}")
                                // Each interface is prepared before it is exposed to the page.
                                jsInterface.prepare()
                                preloadedWebView!!.addJavascriptInterface(jsInterface, name)
                            }
                            // The web client is set last, and it captures this call's pageLoaded.
                            // On a reused WebView, a later call's pageLoaded runs only through the
                            // already-loaded branch further down.
                            webViewClient = BasWebViewClient(nonNullActivity, activity, pageLoaded)
                        }

                        // Returning false lets touches continue on to the WebView; only the tenth
                        // tap in a debug build is consumed.
                        setOnTouchListener { _, event ->
                            if (event.action == MotionEvent.ACTION_DOWN) {
                                tapCount++

                                if (tapCount == 10 && AppConfig.isDebugBuild(activity)) {
                                    // Counting starts again from zero after the tenth tap.
                                    tapCount = 0
                                    Log.d("BAS (ZaldeNo)", " ██████╗ ███╗   ███╗ ██████╗ ")
                                    Log.d("BAS (ZaldeNo)", "██╔═══██╗████╗ ████║██╔════╝ ")
                                    Log.d("BAS (ZaldeNo)", "██║   ██║██╔████╔██║██║  ███╗")
                                    Log.d("BAS (ZaldeNo)", "██║   ██║██║╚██╔╝██║██║   ██║")
                                    Log.d("BAS (ZaldeNo)", "╚██████╔╝██║ ╚═╝ ██║╚██████╔╝")
                                    Log.d("BAS (ZaldeNo)", " ╚═════╝ ╚═╝     ╚═╝ ╚═════╝ ")
                                    Log.d("BAS (ZaldeNo)", " ")
                                    Log.d("BAS (ZaldeNo)", "[WebViewFragment] 10 taps detected! Opening Google...")
                                    return@setOnTouchListener true
                                } else {
                                    // Every touch cancels and reposts the reset, so the count
                                    // survives only while taps come less than 1500 ms apart. Nine
                                    // quick taps followed by a two-second pause leave tapCount at
                                    // 0.
                                    resetTapCountHandler.removeCallbacks(tapResetRunnable)
                                    resetTapCountHandler.postDelayed(tapResetRunnable, 1500)
                                    resetTapCountHandler.removeCallbacks(tapResetRunnable)
                                    resetTapCountHandler.postDelayed(tapResetRunnable, 1500)
                                }
                            }
                            false
                        }
                    }
                }

                AppLog.debug("[WebViewFragment] Registering listeners.")

                // Clear the lists
                onBannerShowListeners.clear()
                // Clearing first means repeated preloadWebView calls do not stack handlers; each
                // list afterwards holds only the listener registered by this call.
                onSmallBannerShowListeners.clear()
                onBannerHideListeners.clear()
                onSetBackgroundColorListeners.clear()
                onEnterFullscreenListeners.clear()
                onExitFullscreenListeners.clear()

                // Re-add the listeners
                val showListener: () -> Unit = {
                    (weakActivity?.get() as? MainActivity)?.showMediumBanner()
                }
                // The listener resolves the activity when it runs, through weakActivity. It does
                // nothing if the activity is gone or is not a MainActivity.
                if (!onBannerShowListeners.contains(showListener)) {
                    onBannerShowListeners.add(showListener)
                }

                val smallBannerShowListener: () -> Unit = {
                    (weakActivity?.get() as? MainActivity)?.showSmallBanner()
                }
                if (!onSmallBannerShowListeners.contains(smallBannerShowListener)) {
                    onSmallBannerShowListeners.add(smallBannerShowListener)
                }

                val bannerHideListener: () -> Unit = {
                    (weakActivity?.get() as? MainActivity)?.hideBanner()
                }
                if (!onBannerHideListeners.contains(bannerHideListener)) {
                    onBannerHideListeners.add(bannerHideListener)
                }

                // Only the one-argument function interface is checked by this cast at runtime, not
                // the String parameter, so a mismatch would show up only when the listener is
                // invoked.
                @Suppress("UNCHECKED_CAST")
                val setBackgroundColorListener = DispatchFunction(26) as (String) -> Unit
                if (!onSetBackgroundColorListeners.contains(setBackgroundColorListener)) {
                    onSetBackgroundColorListeners.add(setBackgroundColorListener)
                }

                // Register fullscreen listeners
                val enterFullscreenListener: () -> Boolean = {
                    // Return true to indicate fullscreen was entered successfully
                    (weakActivity?.get() as? MainActivity)?.enterWebFullscreen() != null
                }
                // The listener answers true when the activity is a MainActivity and
                // enterWebFullscreen yields a non-null value.
                if (!onEnterFullscreenListeners.contains(enterFullscreenListener)) {
                    onEnterFullscreenListeners.add(enterFullscreenListener)
                }

                val exitFullscreenListener: () -> Boolean = {
                    // Return true to indicate fullscreen was exited successfully
                    (weakActivity?.get() as? MainActivity)?.exitWebFullscreen() != null
                }
                // Same rule as enter: true only when a MainActivity is reachable and
                // exitWebFullscreen yields a non-null value.
                if (!onExitFullscreenListeners.contains(exitFullscreenListener)) {
                    onExitFullscreenListeners.add(exitFullscreenListener)
                }


                // Only preload the URL if this is the first time creating the instance.
                // If already preloaded and reloadOnNextPreload is false, just call pageLoaded.
                if (!reloadOnNextPreload && preloadedWebView != null && preloadedWebView?.url == url) {
                    AppLog.debug("[WebViewFragment] Webview is already loaded with url " + url + ", lets call pageLoaded()")
                    pageLoaded()
                    return
                } else {
                    // Reset the reload flag and load the URL
                    reloadOnNextPreload = false
                    AppLog.debug("[WebViewFragment] Start loading url: $url")
                    // reloadOnNextPreload was cleared just above, so one request forces exactly
                    // one load.
                    preloadedWebView?.loadUrl(url)
                }
            } catch (e: Exception) {
                // Any failure during the build or the load ends up here and is only logged.
                Log.e("BAS (ZaldeNo)", "[WebViewFragment] Error preloading WebView: ${e.message}", e)
            }
        }

        /**
         * Send an event to the web view
         */
        fun sendEventToWebView(event: String, data: String? = null) {
            // Events sent before the first build are dropped, not queued, unlike deep links and
            // notification taps.
            if (::webAppInterface.isInitialized) {
                webAppInterface.sendEvent(event, data)
            } else {
                AppLog.debug("[WebViewFragment] No page yet, dropping $event")
            }
        }
        
        /**
         * Reload the current page in the WebView.
         * If the current page is an error page or blank, load the app URL instead.
         */
        fun reloadCurrentPage() {
            // Returns without doing anything when no WebView exists. On an error or blank page
            // with the activity gone, only the flag is reset.
            val webView = preloadedWebView ?: return
            
            // Reset visibility check flag so we can try again if needed
            visibilityReloadAttempted = false
            
            // Check if we're on an error page - if so, load the app URL instead of reloading
            if (isErrorOrBlankPage()) {
                val activity = weakActivity?.get() ?: return
                val appUrl = AppConfig.getAppUrl(activity)
                AppLog.debug("[WebViewFragment] On error page (${webView.url}) - loading app URL instead: $appUrl")
                webView.loadUrl(appUrl)
            } else {
                AppLog.debug("[WebViewFragment] Reloading current page: ${webView.url}")
                webView.reload()
            }
        }
    }


    /**
     * Assigned in onViewCreated; any use before that throws.
     */
    private lateinit var webViewContainer: ViewGroup
    /**
     * Used only when onViewCreated has to build the WebView itself; otherwise the WebView keeps
     * whatever it has loaded.
     */
    private var url: String? = null
    
    constructor(url: String) : this() {
        this.url = url
    }

    fun navigate(url:String) {
        AppLog.debug("[WebViewFragment] We want to navigate to $url")
        
        // Reset the visibility check flag for the new page
        visibilityReloadAttempted = false
        
        // The same page, the preload's tag and a trailing slash aside (the WebView reports "https://host"
        // as "https://host/"); a subpage under the url is another page and is loaded.
        if (preloadedWebView?.url != null && preloadedWebView!!.url!!.replace(Regex("[?&]preloading=1$"), "").removeSuffix("/") == url.removeSuffix("/")) {
            AppLog.debug("[WebViewFragment] The url is already $url, it is: ${preloadedWebView?.url}. Sending refresh event instead.")
            refreshWebPage()
            return
        }
        
        AppLog.debug("[WebViewFragment] Loading url: $url, (current url: ${preloadedWebView?.url})")
        // The load runs on the UI thread. It is skipped without a message when the fragment has no
        // activity or that activity is destroyed.
        activity?.takeUnless { it.isDestroyed }?.runOnUiThread { preloadedWebView?.loadUrl(url) }
    }

    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false; the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }


    override fun onDestroyView() {
        // Only the scheduled visibility check and the bridge are released here. The WebView stays
        // in the companion, and onViewCreated takes it from this container when it is attached
        // elsewhere.
        super.onDestroyView()
        // Clean up visibility check runnable
        visibilityCheckRunnable?.let { visibilityCheckHandler.removeCallbacks(it) }
        try {
            webAppInterface.release()
        } catch (_: UninitializedPropertyAccessException) {
            // webAppInterface not initialized yet, nothing to clean up
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results are forwarded to the chrome client, which is the object that made the permission
        // requests.
        customWebChromeClient?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Do NOT save the WebView's state as it's often too large and causes a TransactionTooLargeException.
        // Since the WebView is preloaded and reattached manually, Android does not need to restore it.
        AppLog.debug("[WebViewFragment] Skipping WebView state saving to prevent TransactionTooLargeException")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the container is found first, then the activity references are
        // refreshed, the WebView is built if needed, attached, marked visible, and a pending
        // resume is delivered.
        webViewContainer = view.findViewById(R.id.webview_container)
        // Get the activity safely right here when we have a lifecycle-aware moment
        weakActivity = WeakReference(requireActivity())
        
        // Update the activity reference for components that need it
        (requireActivity() as? WebAppHost)?.let { hostActivity ->
            if (isWebAppInterfaceInitialized()) {
                // Both the bridge and the chrome client are pointed at the new activity, so calls
                // made after an activity is recreated reach the live one.
                webAppInterface.updateActivity(hostActivity)
            }
            customWebChromeClient?.updateActivity(hostActivity)
        }
        
        AppLog.debug("[WebViewFragment] Attaching preloaded WebView.")
        val activity = this.activity ?: return

        if (preloadedWebView == null) {
            // Falls back to the app URL when the fragment was created without a URL.
            val urlToLoad = url ?: AppConfig.getAppUrl(activity)
            Log.w("BAS (ZaldeNo)", "[WebViewFragment] Preloaded WebView is null. Creating it now with $urlToLoad")
            // pageLoaded is empty here. The build happens synchronously inside this call, so the
            // null check right after shows whether it failed, either through an exception or
            // because the activity was gone.
            preloadWebView(activity, urlToLoad) {}
            if (preloadedWebView == null) {
                Log.e("BAS (ZaldeNo)", "[WebViewFragment] WebView creation failed, nothing to attach")
                return
            }
        }

        // Set layout parameters for WebView
        val webViewParams = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                ConstraintLayout.LayoutParams.MATCH_PARENT)

        // Match-parent layout params are set so the WebView fills the whole container.
        preloadedWebView!!.layoutParams = webViewParams

        preloadedWebView!!.visibility = View.VISIBLE

        // Remove the webView from its old parent before adding
        val parent = preloadedWebView!!.parent as? ViewGroup
        // A view can have only one parent, and addView throws IllegalStateException if it still
        // has one, so the WebView is removed from the container it was last in.
        parent?.removeView(preloadedWebView!!)
        webViewContainer.addView(preloadedWebView!!)
        
        // Set flag to indicate WebView is attached and visible
        isWebViewAttachedAndVisible = true
        AppLog.debug("[WebViewFragment] WebView attached to view hierarchy - visibility checking enabled")

        // Now that the WebView is attached and visible, a resume that was deferred while it was
        // hidden can be sent.
        resumeAppIfReady()
    }
}
