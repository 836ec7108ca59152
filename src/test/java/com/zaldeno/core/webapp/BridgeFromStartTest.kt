/*
 * Covers the page's calls on the bridge after a full app start: its replies to the page, key-value
 * store, settings, account, cache, lifecycle, sharing and analytics events. Most calls answer
 * directly; asynchronous ones are waited on through run.runUntil or through the page's last
 * evaluated script. includeServerTrafficInCache replaces run with a second start, so run is
 * reassigned there.
 */
package com.zaldeno.core.webapp

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.webkit.WebSettings
import com.google.firebase.auth.FirebaseAuth
import com.zaldeno.core.AppStart
import com.zaldeno.core.WebAppStarted
import com.zaldeno.core.webapp.BASInterface.Settings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import unnamed.WebViewFragment

/** The page's jobs on `BAS`, from the app's start: what the bridge answers, stores or sends back to the page. */
@RunWith(RobolectricTestRunner::class)
class BridgeFromStartTest : WebAppStarted() {
    /** Waits until the page's last evaluated script contains [text]. */
    private fun pageGets(text: String): Boolean = run.pageGets(text, 15)

    @Test
    fun install() {
        // The bridge must be bound to the running activity and to the preloaded WebView.
        assertSame(run.activity, bas.host)
        assertSame(webView, bas.webView)
    }

    @Test
    fun replies() {
        bas.reportSuccess("save", true)
        assertTrue(pageGets("DEFAULT.RESPONSE_HANDLER.reportSuccess(\"save\", true)"))
        // Quotes inside a failure message are dropped before it reaches the page.
        bas.reportFailure("save", "disk \"full\"")
        assertTrue(pageGets("DEFAULT.RESPONSE_HANDLER.reportFailureDetail(\"save\", \"unknown\", \"disk full\")"))
        bas.sendRefreshSignal()
        assertTrue(pageGets("handleBasResponse({\"event\":\"refresh\",\"response\":null})"))
    }

    @Test
    fun appInfo() {
        assertEquals("{\"connected\":true}", bas.getConnectionStatusAsJSON())
        // The API base URL is the test backend's, wrapped as JSON through JSONObject so its
        // escaping matches.
        assertEquals(JSONObject().put("url", run.backend!!.baseUrl).toString(), bas.getApiBaseUrlAsJSON())
        assertEquals(run.activity.packageName, bas.getAppPackageName())
        assertEquals(10, bas.getAppVersion())
        assertEquals(8, bas.passwordLength())
        assertEquals("zaldeno://internal/login", bas.getLoginDeepLinkURI())
    }

    @Test
    fun passwordsAreValid() {
        // Passwords must match and reach the 8 characters given by passwordLength; "short" fails
        // on length alone.
        assertTrue(bas.passwordsAreValid("secret12", "secret12"))
        assertFalse(bas.passwordsAreValid("secret12", "secret13"))
        assertFalse(bas.passwordsAreValid("short", "short"))
    }

    @Test
    fun keyValueStore() {
        assertFalse(bas.keyExists("level"))
        bas.set("level", "7")
        assertTrue(bas.keyExists("level"))
        assertEquals("7", bas.get("level"))
        bas.setBoolean("tutorial", true)
        assertTrue(bas.getBoolean("tutorial"))
        // An absent key reads as an empty JSON object, and a value stored with plain set reads
        // back through getJSON.
        assertEquals("{}", bas.getJSON("profile"))
        bas.set("profile", "{\"a\":1}")
        assertEquals("{\"a\":1}", bas.getJSON("profile"))
    }

    @Test
    fun isSettingEnabled() {
        assertEquals(false, bas.isSettingEnabled(Settings.ALLOW_HONOR_SILENT_MODE))
        bas.setBoolean(Settings.ALLOW_HONOR_SILENT_MODE, true)
        assertEquals(true, bas.isSettingEnabled(Settings.ALLOW_HONOR_SILENT_MODE))
        // A name that is not a known setting yields null rather than false.
        assertNull(bas.isSettingEnabled("Dark Mode"))
    }

    @Test
    fun settingPrecheck() {
        // When the action does not require the setting, the check passes even though the setting
        // is off.
        assertTrue(bas.settingPrecheck(Settings.RED_ALERT_AUDIO_OVERRIDE, false, "alarm"))
        // When the setting is required but off, the check returns false and the page gets the
        // reason.
        assertFalse(bas.settingPrecheck(Settings.RED_ALERT_AUDIO_OVERRIDE, true, "alarm"))
        assertTrue(pageGets("reportFailureDetail(\"alarm\", \"unknown\", \"Setting must be enabled for this action to occur.\")"))
        // An unknown setting name fails even before enablement is checked.
        assertFalse(bas.settingPrecheck("Dark Mode", true, "alarm"))
        assertTrue(pageGets("reportFailureDetail(\"alarm\", \"unknown\", \"Invalid setting name specified.\")"))
    }

    @Test
    fun disable() {
        bas.setBoolean("Pause on Phone Call", true)
        bas.setBoolean("Pause on Silent Mode", true)
        // disable(true) turns off both pause settings and mutes the bridge.
        bas.disable(true)
        assertFalse(bas.getBoolean("Pause on Phone Call"))
        assertFalse(bas.getBoolean("Pause on Silent Mode"))
        assertTrue(bas.isMuted())
    }

    @Test
    fun storedUUIDAndName() {
        // The stored UUID is empty until updateUUID stores it, and it does so asynchronously,
        // hence the wait.
        assertEquals("", bas.getStoredUUID())
        bas.updateUUID()
        assertTrue(run.runUntil(5) { bas.getStoredUUID().isNotEmpty() })
        // The stored id is the signed-in Firebase user's uid.
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, bas.getStoredUUID())
        bas.updateName("Ada")
        assertTrue(run.runUntil(5) { bas.getStoredName() == "Ada" })
    }

    /** The account is deleted on the backend under the signed-in user's id; signing out then forgets the id. */
    @Test
    fun deleteAccountThenSignOut() {
        val uid = bas.getUUID()!!
        bas.deleteAccount()
        assertTrue(pageGets("reportSuccess(\"deleteAccount\", true)"))
        // The backend records the deletion under that uid, and the user is removed.
        assertEquals(listOf(uid), run.backend!!.deletedAccounts)
        assertTrue(run.backend!!.users.isEmpty())

        // The uid is stored again before signOut, so the check that signOut clears it means
        // something.
        bas.updateUUID()
        assertTrue(run.runUntil(5) { bas.getStoredUUID() == uid })
        bas.signOut()
        assertNull(bas.getUUID())
        assertEquals("", bas.getStoredUUID())
    }

    @Test
    fun runJavascript() {
        bas.run("window.answer = 42")
        assertTrue(pageGets("window.answer = 42"))
    }

    @Test
    fun areCopyAttemptsRestricted() {
        assertFalse(bas.areCopyAttemptsRestricted())
        run.setMeta("com.zaldeno.core.RESTRICT_COPY", "true")
        // The setting is read from metadata on each call, so the change shows without a restart.
        assertTrue(bas.areCopyAttemptsRestricted())
    }

    @Test
    fun includeServerTrafficInCache() {
        bas.setIncludeServerTrafficInCache(true)
        assertTrue(bas.includeServerTrafficInCache())
        // Including server traffic in the cache means the WebView uses LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_DEFAULT, webView.settings.cacheMode)
        // The next start's WebView keeps the page's choice
        run.close()
        // The second start must keep the saved choice and apply it to the new WebView.
        run = AppStart().launchToWebApp()
        assertTrue(run.bas.includeServerTrafficInCache())
        assertEquals(WebSettings.LOAD_DEFAULT, webView.settings.cacheMode)
        run.bas.setIncludeServerTrafficInCache(false)
        assertFalse(run.bas.includeServerTrafficInCache())
        // Turning it off switches the WebView to LOAD_NO_CACHE.
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.settings.cacheMode)
    }

    /** Once the page shows its content, the deep link that waited for it reaches the page. */
    @Test
    fun onContentLoaded() {
        run.activity.getSharedPreferences("deeplink_prefs", 0).edit().putString("pending_deeplink", "zaldeno://offer/7").commit()
        bas.onContentLoaded()
        assertTrue(pageGets("handleBasResponse({\"event\":\"deeplink\",\"response\":\"zaldeno://offer/7\"})"))
        // The deep link is delivered once and then removed from preferences.
        assertNull(run.activity.getSharedPreferences("deeplink_prefs", 0).getString("pending_deeplink", null))
    }

    @Test
    fun exit() {
        bas.exit()
        assertTrue(run.activity.isFinishing)
    }

    @Test
    fun restart() {
        val before = run.activity
        val app = shadowOf(before.application)
        // The condition is always false, so this runs the app for the full 2, letting the start's
        // own launches happen before they are cleared.
        run.runUntil(2) { false }
        app.clearNextStartedActivities()
        bas.restart()
        // A restart produces a new activity instance.
        assertTrue(run.idleUntil(5) { run.activity !== before })
        // The page is shown again at once: the start (onboarding paywall, registration) does not run again
        run.idleUntil(3) { false }
        // The page is shown without a new onboarding or registration, so no activity is started.
        assertTrue(run.shownFragment is WebViewFragment)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun isRunning() {
        // An accelerometer must exist, or listen has nothing to start.
        shadowOf(run.activity.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        assertFalse(bas.isRunning("accelerometer"))
        bas.listen("accelerometer")
        assertTrue(bas.isRunning("accelerometer"))
    }

    @Test
    fun share() {
        bas.share("Look at this", "My meme")
        // The share goes through a chooser whose EXTRA_INTENT carries the send intent with its
        // text and title.
        val chooser = generateSequence { shadowOf(run.activity).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("My meme", send.getStringExtra(Intent.EXTRA_TITLE))
    }

    /** Event names follow the app event queue's rule: lowercase letters, digits and underscores. */
    @Test
    fun triggerEvent() {
        bas.triggerEvent("level_up")
        assertTrue(pageGets("reportSuccess(\"triggerEvent\", \"level_up\")"))
        // A name with uppercase letters and a space breaks the [a-z0-9_]{1,100} rule.
        bas.triggerEvent("Level Up")
        assertTrue(pageGets("reportFailureDetail(\"triggerEvent\", \"unknown\", \"bas_ event names must match [a-z0-9_]{1,100}\")"))
    }

    @Test
    fun triggerEventWithData() {
        bas.triggerEventWithData("level_up", "{\"level\":3,\"hard\":true}")
        assertTrue(pageGets("reportSuccess(\"triggerEventWithData\", \"level_up\")"))
        bas.triggerEventWithData("level-up", "{\"level\":3}")
        assertTrue(pageGets("reportFailureDetail(\"triggerEventWithData\", \"unknown\", \"bas_ event names must match"))
        // A valid name with data that is not JSON fails on parsing instead.
        bas.triggerEventWithData("level_up", "not json")
        assertTrue(pageGets("reportFailureDetail(\"triggerEventWithData\", \"unknown\", \"Failed to parse JSON data"))
    }

    @Test
    fun startRecording() {
        bas.startRecording()
        assertTrue(run.runUntil(5) {
            // The only visible effect here is the log line under the bridge's tag, so the test
            // polls the log for it.
            ShadowLog.getLogsForTag("BAS (ZaldeNo)").any { it.msg == "Triggering firebase analytics event: start_recording" }
        })
    }

    @Test
    fun setAnalyticsEnabled() {
        bas.setAnalyticsEnabled(false)
        // Disabling analytics turns the blocker setting on, and enabling turns it off.
        assertEquals(true, bas.isSettingEnabled(Settings.USE_FIREBASE_ANALYTIC_BLOCKER))
        bas.setAnalyticsEnabled(true)
        assertEquals(false, bas.isSettingEnabled(Settings.USE_FIREBASE_ANALYTIC_BLOCKER))
    }

    @Test
    fun setUserProperty() {
        bas.setUserProperty("plan", "gold")
        assertTrue(pageGets("reportSuccess(\"setUserProperty\", true)"))
    }
}
