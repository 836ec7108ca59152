/*
 * Drives the page's device and backend calls on the bridge after the app has started, as
 * WebAppStarted provides. Each test calls the bridge, then checks what reached the page through
 * the last evaluated script, and also checks Robolectric's shadows of the device services or the
 * test backend's stored records. Device callbacks such as speech, Bluetooth scans, alarms and the
 * camera dialog are driven by hand through those shadows.
 */
package com.zaldeno.core.webapp

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.usage.StorageStats
import android.app.usage.UsageStatsManager
import android.app.usage.StorageStatsManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.zaldeno.core.WebAppStarted
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** The page's device and backend jobs on `BAS` (issues 5 and 6), from the app's start: what reaches the page, the device or the backend. */
@RunWith(RobolectricTestRunner::class)
class BridgeFromStart2Test : WebAppStarted() {
    /** Waits until the page's last evaluated script contains [text]; returns that script. */
    private fun pageGets(text: String, seconds: Long = 30): String {
        // The assertion fails with the text sought if it never appears within the wait, and
        // otherwise returns the full script so callers can check more of it.
        assertTrue("the page gets $text", run.pageGets(text, seconds))
        return run.pageScript!!
    }

    /** A failure message with a line break (here from JSON cut off) reaches the page as a string; a JSON value the page stores comes back as it was. */
    @Test
    fun failureMessageAndStoredJSON() {
        bas.triggerEventWithData("level_up", "{\"level\":\n")
        // The quotes of the broken JSON are dropped from the message, and its line break arrives
        // escaped as \n inside a JS string.
        pageGets("reportFailureDetail(\"triggerEventWithData\", \"unknown\", \"Failed to parse JSON data: End of input at character 10 of {level:\\n\")")
        bas.setJSON("profile", "{\"name\":\"Ann\",\"level\":3}")
        // getJSON returns the stored text exactly as setJSON received it.
        assertEquals("{\"name\":\"Ann\",\"level\":3}", bas.getJSON("profile"))
    }

    /** Without usage access the settings screen opens and the page learns it has no permission. */
    @Test
    fun getTopStorageAppsWithoutUsageAccess() {
        bas.getTopStorageApps()
        val reply = pageGets("reportSuccess(\"getTopStorageApps\"")
        // The reply's keys use a space after the colon, so these substrings must match that
        // spacing.
        assertTrue(reply, reply.contains("\"hasPermission\": false") && reply.contains("\"settingsOpened\": true"))
        // Every started intent is drained, so the usage-access settings screen is found whatever
        // else opened before it.
        val opened = generateSequence { shadowOf(run.activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue(opened.toString(), android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS in opened)
    }

    /** With usage access the page gets the apps over 1 MB, the largest first. */
    @Test
    fun getTopStorageApps() {
        val now = System.currentTimeMillis()
        val usage = shadowOf(run.activity.getSystemService(UsageStatsManager::class.java))
        val storage = shadowOf(run.activity.getSystemService(StorageStatsManager::class.java))
        // The sizes are 2 MB, 9 MB and 1 KB. The last is under the 1 MB cut and must be left out.
        for ((name, bytes) in listOf("com.example.small" to 2_000_000L, "com.example.big" to 9_000_000L, "com.example.tiny" to 1_000L)) {
            // Usage stats from the last hour make each package count as recently used.
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(name).setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000).build())
            // Each package gets an installed entry with a source directory, and storage stats
            // keyed by package and user give its code size.
            val apk = File(Environment.getDataDirectory(), "app/$name/base.apk").path
            shadowOf(run.activity.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; sourceDir = apk }
            })
            storage.addStorageStats(StorageManager.UUID_DEFAULT, name, Process.myUserHandle(), StorageStats().apply { codeBytes = bytes })
        }
        bas.getTopStorageApps()
        val reply = pageGets("\"hasPermission\": true")
        // The index of big must be non-negative and below that of small, which proves the largest
        // comes first.
        assertTrue(reply, reply.indexOf("com.example.big") in 0 until reply.indexOf("com.example.small"))
        // totalBytes equals the code bytes alone, because no data or cache bytes are set.
        assertTrue(reply, reply.contains("\"totalBytes\":9000000") && !reply.contains("com.example.tiny"))
    }

    /** Two notifications are shown at once; an unknown kind goes to the default channel. */
    @Test
    fun showNotification() {
        // The "gift" kind maps to the bas_gift channel; the non-scheduled reply carries the
        // identifier.
        bas.showNotification("n1", "Gift", "Open it", "gift", "{\"box\":7}")
        pageGets("handleBasResponse({\"event\":\"showNotification\",\"response\":true,\"identifier\":\"n1\",\"scheduled\":false})")
        // An unknown kind with null data is still shown, on bas_default.
        bas.showNotification("n3", "News", "Level 2", "nonsense", null)
        pageGets("\"identifier\":\"n3\"")
        val shown = shadowOf(run.activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(setOf("Gift" to "bas_gift", "News" to "bas_default"), shown.map { it.extras.getString("android.title") to it.channelId }.toSet())
    }

    /** A due notification fires through NotificationReceiver; tapping it brings MainActivity the identifier and the page the tap. */
    @Test
    fun aScheduledNotificationFiresAndItsTapReachesThePage() {
        // Exact alarms must be allowed, or the scheduler may not set the alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // A time one second in the past makes the notification due as soon as its alarm fires.
        bas.scheduleNotification("n2", "Reminder", "Water the plants", System.currentTimeMillis() - 1000, "", "reminder")
        val alarms = shadowOf(run.activity.getSystemService(AlarmManager::class.java))
        assertTrue(run.runUntil(30) { alarms.scheduledAlarms.isNotEmpty() })
        // Firing the alarm sends its PendingIntent to NotificationReceiver, which posts the
        // notification.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        val notifications = shadowOf(run.activity.getSystemService(NotificationManager::class.java))
        assertTrue(run.runUntil(10) { notifications.allNotifications.isNotEmpty() })

        val tap = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        // The tap intent targets the running activity's own class.
        assertEquals(run.activity.javaClass.name, tap.component!!.className)
        // Delivering the intent to the live activity stands in for the user's tap; the page then
        // gets the identifier with null data and action.
        run.controller.newIntent(tap)
        pageGets("handleBasResponse({\"event\":\"notificationTapped\",\"response\":\"n2\",\"data\":null,\"action\":null})")
    }

    /** The text is spoken, and the page hears when the speech is done. */
    @Test
    fun speakText() {
        bas.speakText("Hello there")
        assertTrue(run.runUntil(10) { ShadowTextToSpeech.getLastTextToSpeechInstance() != null })
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Text is spoken only after the engine reports a successful init, so it is triggered by
        // hand before lastSpokenText is read.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Hello there", engine.lastSpokenText)
        // Completion is matched by the "bas-speech" utterance id, so only that id makes the page
        // hear speakTextFinished.
        engine.utteranceProgressListener.onDone("bas-speech")
        pageGets("handleBasResponse({\"event\":\"speakTextFinished\",\"response\":true})")
    }

    /** Each named device the scan finds reaches the page; stopping ends the scan. */
    @Test
    fun bluetoothScan() {
        val adapter = run.activity.getSystemService(BluetoothManager::class.java).adapter
        // The adapter must report STATE_ON for the scan to start.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        bas.startBluetoothScan()
        pageGets("reportSuccess(\"startBluetoothScan\", true)")
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        for ((address, name) in listOf("00:11:22:33:44:55" to "Band", "00:11:22:33:44:66" to "Scale")) {
            val device = adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }
            // Results go to the single registered scan callback, each carrying an RSSI of -40,
            // which must show up in the page's event.
            scanner.scanCallbacks.single().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -40, 0L))
            pageGets("handleBasResponse({\"event\":\"bluetoothDeviceFound\",\"response\":{\"rssi\":-40,\"name\":\"$name\",\"address\":\"$address\"}})")
        }
        bas.stopBluetoothScan()
        // Stopping the scan must unregister the callback.
        assertTrue(run.runUntil(10) { scanner.scanCallbacks.isEmpty() })
    }

    @Test
    fun getDeviceInfo() {
        bas.getDeviceInfo()
        val reply = pageGets("reportSuccess(\"getDeviceInfo\"")
        // The reply must report SDK 35 and the running package name.
        assertTrue(reply, reply.contains("\"packageName\":\"${run.activity.packageName}\"") && reply.contains("\"androidSdk\":35"))
        // An online start is not an offline bundle, and the reply must carry a safeArea object.
        assertTrue(reply, reply.contains("\"isOfflineBundle\":false") && reply.contains("\"safeArea\":{"))
    }

    @Test
    fun clearCache() {
        bas.clearCache()
        pageGets("reportSuccess(\"clearCache\", true)")
        val page = shadowOf(webView)
        // The cache must be cleared together with its disk files, as well as the history and form
        // data.
        assertTrue(page.wasClearCacheCalled() && page.didClearCacheIncludeDiskFiles())
        assertTrue(page.wasClearHistoryCalled() && page.wasClearFormDataCalled())
    }

    @Test
    fun trimMemory() {
        bas.trimMemory()
        pageGets("reportSuccess(\"trimMemory\", true)")
    }

    /** The in-app camera takes the photo; the page gets its file and size. */
    @Test
    fun capturePhoto() {
        bas.capturePhoto(320, 80)
        assertTrue(run.runUntil(10) { ShadowDialog.getLatestDialog()?.isShowing == true })
        // This collects every Button in the view tree by recursion, because the dialog's layout
        // nesting is not fixed.
        fun buttons(view: View): List<Button> = if (view is ViewGroup)
            (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) } else listOfNotNull(view as? Button)
        buttons(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text == "Take photo" }.performClick()
        val reply = pageGets("reportSuccess(\"capturePhoto\"")
        // The photo's file name is read from the reply, and the file must exist under bas_photos
        // with the requested width of 320.
        val name = Regex("PHOTO_[^\"]+\\.jpg").find(reply)!!.value
        assertTrue(reply, File(run.activity.filesDir, "bas_photos/$name").exists() && reply.contains("\"width\":320"))
        // Once the dialog is done, the WebView must be visible again.
        assertEquals(View.VISIBLE, webView.visibility)
    }

    /** The rating and message reach the backend under the signed-in user; a rating out of 1–5 is refused there. */
    @Test
    fun submitFeedback() {
        bas.submitFeedback(5, "Great")
        pageGets("reportSuccess(\"submitFeedback\", 1)")
        bas.submitFeedback(9, "Too good")
        pageGets("reportFailureDetail(\"submitFeedback\", \"unknown\", \"The server rejected the feedback\")")
        // Only the accepted rating is stored, keyed to the backend's single user.
        val stored = run.backend!!.feedback.single()
        assertEquals(5, stored["rating"].asInt)
        assertEquals("Great", stored["message"].asString)
        assertEquals(run.backend!!.users.values.single().id, stored["user_id"].asString)
    }
}
