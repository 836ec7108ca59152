/*
 * Exercises MainActivity after AppStart has shown the web app, covering several areas. These are
 * connectivity callbacks and the no-internet gate, bridge messages from the page, permission and
 * activity results, back handling, new intents and the cold start after a long time in the
 * background. Each test holds its AppStart in use, so the run is closed even when an assertion
 * fails. setInternet rewrites the active network's capabilities, idle advances the main looper in
 * 100 ms steps until a condition holds, and bridge fetches the object the preloaded WebView
 * exposes as BAS.
 */
package com.zaldeno.core.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowInsetsController
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.zaldeno.core.AppStart
import com.zaldeno.core.R
import com.zaldeno.core.webapp.WebAppInterface
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import unnamed.ActivityResultDispatcher
import unnamed.BridgeMessageHandler
import unnamed.PaywallState
import unnamed.PermissionRequester
import unnamed.WebViewFragment

/** MainActivity's own jobs, from the app's start with the web app shown. */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {

    private fun started(run: AppStart): MainActivity {
        return run.launchToWebApp().activity
    }

    private fun setInternet(activity: Activity, internet: Boolean) {
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Without NET_CAPABILITY_INTERNET the capabilities describe a network with no internet;
        // the active network stays the same and only its capabilities change.
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
    }

    private fun idle(seconds: Long, done: () -> Boolean): Boolean {
        // Ten steps per second: idle(30) gives up to 300 looper advances of 100 ms, and the
        // condition is checked after each one.
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            // A short real sleep lets work on other threads move on between looper steps.
            Thread.sleep(10)
        }
        return done()
    }

    /**
     * A getter, so the BAS interface is looked up at each use; the preloaded WebView must exist,
     * so it works only once the web app is shown.
     */
    private val bridge get() = shadowOf(WebViewFragment.preloadedWebView!!).getJavascriptInterface("BAS") as WebAppInterface

    @Test
    fun networkLostAndBack_showsTheGateAndDismissesIt() {
        AppStart().use { run ->
            val activity = started(run)
            val connectivity = activity.getSystemService(ConnectivityManager::class.java)
            // single() also asserts that exactly one network callback was registered.
            val callback = shadowOf(connectivity).networkCallbacks.single()
            val network = connectivity.activeNetwork!!

            setInternet(activity, false)
            // The capabilities are changed before onLost fires, so whatever MainActivity reads in
            // reaction already shows no internet.
            callback.onLost(network)
            assertTrue("gate shown", idle(30) { activity.noInternetGate.isUiShowing })
            assertFalse(activity.isConnected)

            setInternet(activity, true)
            callback.onAvailable(network)
            assertTrue("gate dismissed", idle(30) { !activity.noInternetGate.isUiShowing })
            assertTrue(activity.isConnected)
        }
    }

    @Test
    fun offlineStart_continueWithoutConnection_isTakenOnce() {
        AppStart(online = false).use { run ->
            run.launch()
            val activity = run.activity
            // With online false, the start itself finds no connection and shows the blocking
            // AlertDialog.
            assertTrue("blocking gate", idle(30) { (ShadowAlertDialog.getLatestAlertDialog() as? AlertDialog)?.isShowing == true })
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            // The negative button is the continue-without-connection choice.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            // idle() runs the queued dismissal before the checks.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isShowing)
            assertFalse(activity.noInternetGate.isUiShowing)
            // Snoozed: the next failed check does not block the user again
            activity.showBlockingNoInternet("test")
            assertFalse(activity.noInternetGate.isUiShowing)
        }
    }

    @Test
    fun pageSetsBackgroundColourAndFullscreen() {
        AppStart().use { run ->
            val activity = started(run)
            val handler = BridgeMessageHandler(bridge)
            assertTrue(handler.handle("""{"action":"setBackgroundColor","value":"#112233"}"""))
            shadowOf(Looper.getMainLooper()).idle()
            // The colour lands on the fragment container's parent and on the banner's parent, each
            // as a ColorDrawable; #112233 reads back as 0xFF112233, with full alpha added.
            val top = activity.findViewById<View>(R.id.fragment_container).parent as View
            assertEquals(0xFF112233.toInt(), (top.background as ColorDrawable).color)
            assertEquals(0xFF112233.toInt(), (activity.findViewById<View>(R.id.admob_banner_container_parent).background as ColorDrawable).color)

            assertTrue(handler.handle("""{"action":"enterFullscreen"}"""))
            // Entering fullscreen sets swipe-to-show transient bars at once, with no looper idle,
            // and exiting returns BEHAVIOR_DEFAULT.
            assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, activity.window.insetsController!!.systemBarsBehavior)
            assertTrue(handler.handle("""{"action":"exitFullscreen"}"""))
            assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, activity.window.insetsController!!.systemBarsBehavior)
            // handle returns false for an action it does not know.
            assertFalse(handler.handle("""{"action":"nope"}"""))
        }
    }

    @Test
    fun permissionResults_reachTheRequesterAndThePushPath() {
        AppStart().use { run ->
            val activity = started(run)
            // Camera is denied first, so the requester has to ask and the grant can only come from
            // the result fed in below.
            shadowOf(activity.application).denyPermissions(android.Manifest.permission.CAMERA)
            // The system answered the start's own request (Android holds one request at a time)
            Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(activity, false)
            var granted: Boolean? = null
            PermissionRequester.requestPermissions(activity, arrayOf(android.Manifest.permission.CAMERA)) { granted = it }
            val request = shadowOf(activity).lastRequestedPermission
            // The result goes back with the recorded request code, and MainActivity must route it
            // to the requester's callback.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            assertEquals(true, granted)
            // The push code is MainActivity's own: granted, it asks for the push token
            activity.onRequestPermissionsResult(1023, arrayOf("android.permission.POST_NOTIFICATIONS"), intArrayOf(PackageManager.PERMISSION_GRANTED))
            // Idling lets the work the grant starts run; nothing is asserted, so this part passes
            // as long as it does not throw.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun activityResults_reachTheDispatcherAndTheFileChooser() {
        AppStart().use { run ->
            val activity = started(run)
            var taken: Int? = null
            // Code 77 is registered with the dispatcher, and a result for that code must reach the
            // callback through MainActivity.
            ActivityResultDispatcher.register(77) { code, _ -> taken = code }
            val own = Intent("com.zaldeno.test.OWN")
            activity.startActivityForResult(own, 77)
            shadowOf(activity).receiveResult(own, Activity.RESULT_OK, null)
            assertEquals(Activity.RESULT_OK, taken)
            // The page's file chooser: the gallery result goes back to the page's callback
            var chosen: Array<Uri>? = null
            // FileChooserParams is abstract, so it is built by hand; createIntent supplies the
            // gallery intent the chooser starts.
            val params = object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf("image/*")
                override fun isCaptureEnabled() = false
                override fun getTitle(): CharSequence? = null
                override fun getFilenameHint(): String? = null
                override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            }
            val client = WebViewFragment.getWebChromeClient()!!
            // The chooser starts an activity for result; that intent is then answered with one
            // picked content Uri in the result's data.
            client.onShowFileChooser(WebViewFragment.preloadedWebView!!, ValueCallback { chosen = it }, params)
            val picked = Uri.parse("content://media/1")
            val next = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, Intent().setData(picked))
            shadowOf(Looper.getMainLooper()).idle()
            // The page's callback must receive exactly that single Uri.
            assertEquals(listOf(picked), chosen?.toList())
        }
    }

    @Test
    fun back_withoutPaywall_sendsTheTaskToTheBackground() {
        AppStart().use { run ->
            val activity = started(run)
            // With no paywall, back moves the task behind rather than finishing MainActivity.
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(shadowOf(activity).isTaskMovedToBack)
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun back_withPaywallShowing_staysWithThePaywall() {
        AppStart().use { run ->
            run.userClosesPaywall = false
            run.launch()
            assertTrue("paywall shown", run.runUntil { PaywallState.isVisible() })
            run.activity.onBackPressedDispatcher.onBackPressed()
            // Back is taken by the paywall, which closes, while the task neither moves behind nor
            // finishes.
            assertTrue("paywall closed", run.runUntil(10) { !PaywallState.isVisible() })
            assertFalse(shadowOf(run.activity).isTaskMovedToBack)
            assertFalse(run.activity.isFinishing)
        }
    }

    @Test
    fun newIntent_navigatesToItsUrl_orReloadsThePage() {
        AppStart().use { run ->
            started(run)
            val webView = shadowOf(WebViewFragment.preloadedWebView!!)
            val url = "http://localhost:18081/?from=notification"
            // A navigate_to_url extra loads that URL in the preloaded WebView; a reload extra
            // instead makes the page run JavaScript that mentions refresh.
            run.controller.newIntent(Intent().putExtra("navigate_to_url", url))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(url, webView.lastLoadedUrl)

            run.controller.newIntent(Intent().putExtra("reload", true))
            shadowOf(Looper.getMainLooper()).idle()
            // The evaluated script is the failure message, so a mismatch shows what ran.
            assertTrue(webView.lastEvaluatedJavascript, webView.lastEvaluatedJavascript.contains("refresh"))
        }
    }

    @Test
    fun backAfterLongInBackground_coldStartsThroughColdStartActivity() {
        AppStart().use { run ->
            val activity = started(run)
            val app = shadowOf(activity.application)
            // The app goes to the background for that long (elapsed time), then the user comes back
            fun awayFor(seconds: Long): List<Intent> {
                run.controller.pause().stop()
                // Elapsed time is advanced on the shadow clock while stopped, so the resume sees
                // the full time away.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
                // count() drains and discards starts made before the resume, so only starts caused
                // by coming back are filtered.
                generateSequence { app.nextStartedActivity }.count()
                run.controller.restart().resume()
                return generateSequence { app.nextStartedActivity }.filter { it.component?.className == ColdStartActivity::class.java.name }.toList()
            }
            // RELOAD_AFTER_BACKGROUND_SECONDS is not in the manifest: 300 s
            assertEquals(emptyList<Intent>(), awayFor(299))
            val coldStart = awayFor(300).single()
            // The cold start carries this process's PID and a next intent aimed at MainActivity,
            // the pair ColdStartActivity uses to kill and relaunch.
            assertEquals(android.os.Process.myPid(), coldStart.getIntExtra("com.zaldeno.core.coldstart.PID", -1))
            @Suppress("DEPRECATION")
            val next = coldStart.getParcelableExtra<Intent>("com.zaldeno.core.coldstart.NEXT_INTENT")!!
            assertEquals(MainActivity::class.java.name, next.component?.className)
        }
    }
}
