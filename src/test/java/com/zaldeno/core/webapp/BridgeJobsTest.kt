/*
 * Robolectric tests that drive the page bridge `bas` of an app already started by WebAppStarted
 * and check each job through the bridge's return values, shadows of Android services, the
 * backend's recorded state, or the last script evaluated in the page. Each test runs several jobs
 * in a row on one started app, so later steps rely on state left by earlier ones, such as stopped
 * sounds, granted permissions or the signed-in user. Time advances only when a test idles the main
 * looper or waits through run.runUntil or pageGets.
 */
package com.zaldeno.core.webapp

import android.Manifest
import android.app.AlarmManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import com.zaldeno.core.WebAppStarted
import com.zaldeno.core.webapp.BASInterface.AudioStates
import com.zaldeno.core.webapp.BASInterface.SporadicStates
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.util.DataSource

/**
 * The page's device and backend jobs on `BAS` (issues 5 and 6), from the app's start. Jobs that share a started
 * app share a test; each assertion names its job.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest : WebAppStarted() {
    /** Waits until the page's last evaluated script contains [text]; returns that script. */
    private fun pageGets(job: String, text: String, seconds: Long = 30): String {
        // Fails with a message that names the job if the text does not appear in time.
        assertTrue("$job: the page gets $text", run.pageGets(text, seconds))
        // Returns the whole script so callers can read values out of the reply, such as the
        // generated game id.
        return run.pageScript!!
    }

    /**
     * Two sounds keep their own volume and state, an unknown track runs the page's failure script, a loop ends at its
     * destination time, a comma-separated list plays as a combination of its total of tracks, sporadic playback plays and
     * stops; a sensor's reading reaches the page, an unknown sensor is refused; the location is kept until reset; the page
     * hears when the window loses focus.
     */
    @Test
    fun soundsSensorsLocationAndWindowFocus() {
        val a = "http://sounds.test/a.mp3"
        val b = "http://sounds.test/b.mp3"
        // Advances the main looper's clock by the given seconds, which runs any playback callbacks
        // that come due.
        fun idle(seconds: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds))
        // Each track is registered with a 60,000 ms duration, so a loop to 90,000 ms has to
        // restart past the end once.
        listOf(a, b).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(60_000, 0)) }
        assertTrue("playSound", bas.playSound(a, "", WebAppInterface.AUDIO_TYPE_EFFECT, "{\"volume\":40}"))
        assertTrue("loopSound", bas.loopSound(b, 90_000, WebAppInterface.AUDIO_TYPE_BACKGROUND, "{}"))
        // Pausing a gives it a state that differs from b's, so the two state checks below show
        // each sound keeps its own state.
        assertTrue("pauseSound", bas.pauseSound(a))
        assertEquals("getVolume", 40, bas.getVolume(a))
        assertEquals("getAudioState of the paused sound", AudioStates.PAUSED, bas.getAudioState(a))
        assertEquals("getAudioState of the looping sound", AudioStates.PLAYING, bas.getAudioState(b))
        // No media info is registered for this track, so playback fails, the call returns false
        // and the failure script is run in the page.
        assertFalse("playSound of an unknown track", bas.playSound("nope.mp3", "window.failed = true", WebAppInterface.AUDIO_TYPE_EFFECT, "{}"))
        pageGets("playSound", "window.failed = true")
        // At 70 s b has passed its 60 s length but not its 90 s destination.
        idle(70)
        assertEquals("loopSound loops past the sound's end", AudioStates.PLAYING, bas.getAudioState(b))
        // At 90 s in total, the destination time is reached.
        idle(20)
        assertEquals("loopSound ends at its destination time", AudioStates.STOPPED, bas.getAudioState(b))
        // Both are stopped so that the combination starts with neither track running.
        listOf(a, b).forEach { bas.stopSound(it) }
        bas.loopSoundWithCombinations("$a,$b", 2, 1, WebAppInterface.AUDIO_TYPE_EFFECT, "{\"volume\":40}")
        // single also asserts that only one of the two tracks plays at a time.
        val first = listOf(a, b).single { bas.isRunning(it) }
        assertEquals("loopSoundWithCombinations plays with its settings", 40, bas.getVolume(first))
        idle(60)
        // After the first track's 60 s it may not repeat, because the count is 1, so the other
        // track must be playing.
        assertTrue("each track at most maxRepeatCount times", bas.isRunning(if (first == a) b else a))
        idle(60)
        // After two tracks, which is the total of 2, nothing plays.
        assertFalse("totalTracks tracks, then it ends", bas.isRunning(a) || bas.isRunning(b))

        val c = "http://sounds.test/c.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // The minimum and maximum interval are both 10 ms, so the first play comes almost at once.
        bas.startSporadicAudioPlayback("{\"files\":[\"$c\"],\"minIntervalMs\":10,\"maxIntervalMs\":10,\"volume\":50}")
        assertTrue("startSporadicAudioPlayback", run.runUntil(10) { bas.sporadicAudioPlaybackState() == SporadicStates.PLAYING && bas.isRunning(c) })
        bas.stopSporadicAudioPlayback()
        assertEquals("stopSporadicAudioPlayback", SporadicStates.STOPPED, bas.sporadicAudioPlaybackState())
        assertFalse("stopSporadicAudioPlayback", bas.isRunning(c))

        val sensors = run.activity.getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // Only the accelerometer is added, so the gyroscope below is unknown to the sensor
        // manager.
        shadowOf(sensors).addSensor(accelerometer)
        bas.listen("gyroscope")
        pageGets("listen", "reportFailureDetail(\"listen\", \"unknown_sensor\", \"gyroscope\")")
        bas.listen("accelerometer")
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(1f, 0f, 9.8f)).build())
        // The prefix also checks that x = 1f is written as the integer 1.
        pageGets("listen", "{\"event\":\"sensor\",\"response\":{\"sensor\":\"accelerometer\",\"x\":1,")
        bas.off()
        // isRunning is queried with the sensor name to check the listener is gone.
        assertFalse("off", bas.isRunning("accelerometer"))

        // Before location permission is granted, the reply carries a reason instead of a position.
        assertEquals("getLocationInfoAsJSON without permission", "permission", JSONObject(bas.getLocationInfoAsJSON()).getString("reason"))
        shadowOf(run.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(run.activity.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Builds a GPS fix with the given latitude and timestamp and a fixed longitude.
        fun at(latitude: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; longitude = 16.4; this.time = time }
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(48.2, 1))
        assertEquals("getLocationInfoAsJSON", 48.2, JSONObject(bas.getLocationInfoAsJSON()).getDouble("latitude"), 0.001)
        // This newer fix, at time 2, is not returned until the kept location is reset.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(51.5, 2))
        assertEquals("getLocationInfoAsJSON keeps its location", 48.2, JSONObject(bas.getLocationInfoAsJSON()).getDouble("latitude"), 0.001)
        bas.resetLocationInfo()
        assertEquals("resetLocationInfo", 51.5, JSONObject(bas.getLocationInfoAsJSON()).getDouble("latitude"), 0.001)

        run.activity.onWindowFocusChanged(false)
        // hasWindowFocus reaches the page as the string "false", not a JSON boolean.
        pageGets("window focus", "handleBasResponse({\"event\":\"windowFocusChanged\",\"response\":{\"hasWindowFocus\":\"false\"}})")
    }

    /** Two alarms are set (the first after the user grants exact alarms) and one removed, bad days are refused; two notifications are scheduled and one removed. */
    @Test
    fun alarmsAndScheduledNotifications() {
        val alarms = shadowOf(run.activity.getSystemService(AlarmManager::class.java))
        // Reads the given string extra from each scheduled alarm's saved intent and drops alarms
        // without it, so alarm ids and notification ids can be told apart on one alarm list.
        fun scheduled(extra: String) = alarms.scheduledAlarms.mapNotNull { shadowOf(it.operation).savedIntent.getStringExtra(extra) }.toSet()

        // Without the exact-alarm permission its settings open; the alarm is set once the user comes back with it
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val sound = "http://sounds.test/bell.mp3"
        bas.addAlarm("a1", sound, 7, 0, "[2,4]", "Wake up")
        // Drains every started activity until none is left, looking for the exact-alarm settings
        // screen.
        assertTrue("addAlarm: the exact-alarm settings open", run.runUntil(10) {
            generateSequence { shadowOf(run.activity).nextStartedActivity }.any { it.action == android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM }
        })
        assertEquals("addAlarm waits for the permission", emptySet<String>(), scheduled("alarm_id"))
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Pausing and resuming stands for the user coming back from the settings screen now that
        // exact alarms are allowed.
        run.controller.pause().resume()
        pageGets("addAlarm", "reportSuccess(\"addAlarm\", true)")
        // An empty day list is accepted.
        bas.addAlarm("a2", sound, 8, 30, "[]", "Walk")
        assertTrue("addAlarm: two alarms set", run.runUntil(30) { scheduled("alarm_id") == setOf("a1", "a2") })
        // The days argument here is not a JSON array, so the alarm is refused.
        bas.addAlarm("a3", sound, 9, 0, "mondays", "Bad")
        pageGets("addAlarm", "reportFailureDetail(\"addAlarm\"")
        bas.removeAlarm("a1")
        pageGets("removeAlarm", "reportSuccess(\"removeAlarm\", true)")
        assertEquals("removeAlarm", setOf("a2"), scheduled("alarm_id"))

        bas.scheduleNotification("n1", "Gift", "Open it", System.currentTimeMillis() + 60_000, "daily", "gift")
        // Waits for any reply that names the job.
        pageGets("scheduleNotification", "\"scheduleNotification\"")
        // An empty repeat value and an unrecognised last argument still schedule, as the next
        // check shows.
        bas.scheduleNotification("n2", "Later", "Soon", System.currentTimeMillis() + 3_600_000, "", "nonsense")
        assertTrue("scheduleNotification: two set", run.runUntil(30) { scheduled("notification_id") == setOf("n1", "n2") })
        bas.removeNotification("n2")
        pageGets("removeNotification", "reportSuccess(\"removeNotification\", true)")
        assertEquals("removeNotification", setOf("n1"), scheduled("notification_id"))
    }

    /** Two game scores reach the backend and an unknown game fails; the inbox gives two messages and a missing one can't be marked read; the nickname is stored and a blank one refused. */
    @Test
    fun gamesInboxAndNickname() {
        val backend = run.backend!!
        // Registration runs after the start, so the test waits until the backend has a user.
        assertTrue("a signed-in user", run.runUntil(30) { backend.users.isNotEmpty() })
        val user = backend.users.values.single()

        val first = bas.startGame("Puzzle", "game-1")
        // Without an id, the id is reported to the page instead.
        bas.startGame("Puzzle")
        // Takes the text after the reply's prefix up to the next quote, which is the generated
        // game id.
        val second = pageGets("startGame", "reportSuccess(\"startGame\", \"").substringAfter("\"startGame\", \"").substringBefore('"')
        bas.stopGame(first, 120)
        pageGets("stopGame", "reportSuccess(\"stopGame\", true)")
        // Makes an empty script the page's last one, so the next wait cannot match the first
        // stopGame's reply.
        webView.evaluateJavascript("", null)
        bas.stopGame(second, 80)
        // The page has the second reply before the next call, whose reply must come last
        pageGets("stopGame", "reportSuccess(\"stopGame\", true)")
        bas.stopGame("never-started", 5)
        pageGets("stopGame of an unknown game", "reportFailureDetail(\"stopGame\", \"unknown\", \"Failed to stop game: Server returned an error: 404\")")
        // A failed stop creates no session on the backend.
        assertFalse("stopGame of an unknown game", backend.gameSessions.containsKey("never-started"))
        assertEquals("stopGame", 120, backend.gameSessions["game-1"]!!["score"].asInt)
        assertEquals("stopGame", 80, backend.gameSessions[second]!!["score"].asInt)

        // addMessage returns the message id that markMessageAsRead takes.
        val welcome = backend.addMessage(user.id, "Welcome", "Hello")
        backend.addMessage(user.id, "News", "Level 2")
        bas.fetchMessages()
        val inbox = pageGets("fetchMessages", "\"fetchMessages\"")
        assertTrue("fetchMessages: $inbox", inbox.contains("Welcome") && inbox.contains("News"))
        bas.markMessageAsRead(welcome)
        pageGets("markMessageAsRead", "reportSuccess(\"markMessageAsRead\", true)")
        // No message with this id was added.
        bas.markMessageAsRead(99)
        pageGets("markMessageAsRead of a missing message", "Failed to mark message as read.")
        // Marking sets read_at on the backend's message, so it is no longer JSON null.
        assertFalse("markMessageAsRead", backend.messages.single { it["id"].asInt == welcome }["read_at"].isJsonNull)

        bas.updateNickname("Ace")
        pageGets("updateNickname", "reportSuccess(\"updateNickname\", true)")
        bas.updateNickname(" ")
        pageGets("updateNickname of a blank name", "Failed to update nickname: Server returned an error: 422")
        // The refused blank name leaves the earlier nickname stored.
        assertEquals("updateNickname", "Ace", backend.nicknames[user.id])
    }

    /** Cleaning deletes the cache files and bad JSON only trims memory; without usage access its settings open; a watched rewarded ad's reward reaches the page. */
    @Test
    fun phoneCleanerAndRewardedAd() {
        File(run.activity.cacheDir, "a.tmp").writeBytes(ByteArray(1000))
        File(run.activity.cacheDir, "b.tmp").writeBytes(ByteArray(500))
        ShadowEnvironment.addExternalDir("sdcard")
        // Sums every file in the cache, including any the app wrote itself, so the expected count
        // covers at least the 1,500 bytes written above.
        val cached = run.activity.cacheDir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
        bas.cleanPhone("[\"app_cache\"]")
        val cleaned = pageGets("cleanPhone", "reportSuccess(\"cleanPhone\"")
        // The reply puts the byte count right before a comma, so the match checks the exact total.
        assertTrue("cleanPhone: $cleaned", cleaned.contains("\"bytesCleared\": $cached,"))
        assertFalse("cleanPhone", File(run.activity.cacheDir, "a.tmp").exists() || File(run.activity.cacheDir, "b.tmp").exists())
        // Input that is not JSON deletes nothing and only trims memory, so bytesCleared is 0.
        bas.cleanPhone("not json")
        val trimmed = pageGets("cleanPhone of bad JSON", "\"bytesCleared\": 0")
        assertTrue("cleanPhone of bad JSON: $trimmed", trimmed.contains("\"operations\": [\"memory_trim\"]"))

        bas.requestUsageAccessPermission()
        // Usage access is not granted, so the reply is false and the settings screen is opened.
        pageGets("requestUsageAccessPermission", "reportSuccess(\"requestUsageAccessPermission\", false)")
        val opened = generateSequence { shadowOf(run.activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue("requestUsageAccessPermission: $opened", android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS in opened)

        // The dialog is kept so the ad's dialog can be told apart from it by identity.
        val before = ShadowDialog.getLatestDialog()
        bas.showRewardedAd()
        assertTrue("showRewardedAd: the ad shows", run.runUntil(30) { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } })
        // The reward reaches the page after the ad's dialog is dismissed.
        ShadowDialog.getLatestDialog().dismiss()
        pageGets("showRewardedAd", "handleBasResponse({\"event\":\"onRewardEarned\",\"response\":1")
    }
}
