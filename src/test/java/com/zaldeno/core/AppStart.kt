package com.zaldeno.core

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zaldeno.core.activity.MainActivity
import com.zaldeno.core.webapp.WebAppInterface
import com.zaldeno.stub.BackendStub
import com.zaldeno.stub.WebAppStub
import io.fenteno.ext.Fenteno
import io.fenteno.stub.PaywallBackendStub
import io.fenteno.views.presentation.PLYPresentationActivity
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.AesHexEncryption
import unnamed.LoadingFragment
import unnamed.PaywallState
import unnamed.ServerConfig
import unnamed.WebViewFragment

/**
 * Starts the app the way Android does (the manifest's launcher activity) with the stand-ins running on
 * free ports of this machine (the manifest's settings pointed at them), and plays the device and the user where Robolectric has none: the network is
 * up, the WebView loads the page from the web app stand-in, the user consents and closes the
 * onboarding paywall.
 */
class AppStart(private val online: Boolean = true) : AutoCloseable {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    val backend = if (online) BackendStub().start(0) else null
    val webApp = if (online) WebAppStub(File("stubs/webapp"), 0).start() else null
    val paywall = if (online) PaywallBackendStub(ServerConfig.metaString(app, "com.zaldeno.core.FENTENO_API_KEY")!!) else null

    init {
        // The manifest's settings point at the stand-ins, on the free ports they got
        if (online) {
            setMeta("com.zaldeno.core.API_BASE_URL", backend!!.baseUrl)
            // The backend decrypts scores with the app's key, which it shares
            backend.scoreEncryptionKey = ServerConfig.metaString(app, AesHexEncryption.KEY_SETTING)
            setMeta("com.zaldeno.core.APP_URL", "http://localhost:${webApp!!.port}/")
            val paywallUrl = paywall!!.start(0)
            setMeta("io.fenteno.BASE_URL", paywallUrl)
            System.setProperty("io.fenteno.BASE_URL", paywallUrl)
        }
    }

    fun setMeta(key: String, value: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString(key, value)
    }
    /** False: the user leaves the onboarding paywall open. */
    var userClosesPaywall = true
    private var pageUrl: String? = null
    private var pageSource = ""
    lateinit var controller: ActivityController<MainActivity>

    fun launch(): AppStart {
        // A new process: what an earlier run left in the app's static state is gone
        LoadingFragment.setLoadingInProgress(false)
        LoadingFragment.setInitializationComplete(false)
        LoadingFragment.setBuildDownloading(false)
        WebViewFragment.preloadedWebView = null
        PaywallState.reset()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName(launcher.component!!.className) as Class<MainActivity>
        controller = Robolectric.buildActivity(main, launcher).setup()
        return this
    }

    /** Runs the app until [done] holds (or [seconds] pass), playing the page and the user meanwhile. */
    fun runUntil(seconds: Long = 60, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            playPage(WebViewFragment.preloadedWebView)
            playUser()
            Thread.sleep(20)
        }
        return done()
    }

    /** The page loads from the web app stand-in; its script answers the app's readiness check. */
    private fun playPage(webView: WebView?) {
        val shadow = shadowOf(webView ?: return)
        val url = shadow.lastLoadedUrl
        if (url != null && url != pageUrl && url.startsWith("http")) {
            pageUrl = url
            pageSource = try { URL(url).readText() } catch (e: Exception) { "" }
            if (pageSource.isNotEmpty()) shadow.performSuccessfulPageLoadClientCallbacks()
        }
        val callback = shadow.lastEvaluatedJavascriptCallback
        if (callback != null && shadow.lastEvaluatedJavascript == "(typeof handleBasResponse === 'function')") {
            webView.evaluateJavascript("", null)
            callback.onReceiveValue((pageSource.contains("function handleBasResponse")).toString())
        }
    }

    /** The user consents to ads and closes the onboarding paywall. */
    private val screens = mutableListOf<ActivityController<PLYPresentationActivity>>()

    private fun playUser() {
        screens.filter { it.get().isFinishing }.forEach { screens -= it; it.pause().stop().destroy() }
        (ShadowAlertDialog.getLatestAlertDialog() as? AlertDialog)?.takeIf { it.isShowing }
            ?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        val next = shadowOf(app).peekNextStartedActivity() ?: return
        if (next.component?.className == PLYPresentationActivity::class.java.name) {
            shadowOf(app).nextStartedActivity
            screens += Robolectric.buildActivity(PLYPresentationActivity::class.java, next).setup()
            if (userClosesPaywall) Fenteno.closeDisplayedPresentations("user")
        }
    }

    /** Runs the main looper until [done] holds, without playing the user (paywalls stay up). */
    fun idleUntil(seconds: Long = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        var held = done()
        while (!held && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            held = done()
        }
        return held
    }

    /** Displays the paywall screen the app started last (the user sees it), or null when none started. */
    fun displayPaywall(): PLYPresentationActivity? {
        val next = shadowOf(app).peekNextStartedActivity()?.takeIf { it.component?.className == PLYPresentationActivity::class.java.name }
            ?: return null
        shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(PLYPresentationActivity::class.java, next).setup().also { screens += it }.get()
    }

    /** Launches the app up to the web app; the test fails when it doesn't get there. */
    fun launchToWebApp(): AppStart = launch().also { assertTrue("web app shown", runUntil { shownFragment is WebViewFragment }) }

    /** The script the page ran last. */
    val pageScript: String? get() = shadowOf(WebViewFragment.preloadedWebView!!).lastEvaluatedJavascript

    /** Runs the app until the page's last script contains [text]. */
    fun pageGets(text: String, seconds: Long = 60): Boolean = runUntil(seconds) { pageScript?.contains(text) == true }

    /** The page's `BAS` object. */
    val bas: WebAppInterface get() = shadowOf(WebViewFragment.preloadedWebView!!).getJavascriptInterface("BAS") as WebAppInterface

    val activity: MainActivity get() = controller.get()
    val shownFragment get() = activity.supportFragmentManager.fragments.firstOrNull { it.isVisible }


    override fun close() {
        // The paywall SDK's screens are process-wide: none is left up for the next run
        if (PaywallState.isVisible()) { Fenteno.closeDisplayedPresentations("test"); runUntil(5) { !PaywallState.isVisible() } }
        backend?.stop()
        webApp?.stop()
        paywall?.stop()
    }
}

/** Tests that each start the app to the web app: [bas] is the page's object. */
abstract class WebAppStarted {
    protected lateinit var run: AppStart
    protected lateinit var bas: WebAppInterface
    protected val webView get() = WebViewFragment.preloadedWebView!!

    @Before
    fun start() {
        run = AppStart().launchToWebApp()
        bas = run.bas
    }

    @After
    fun stop() { if (::run.isInitialized) run.close() }
}
