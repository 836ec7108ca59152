package com.zaldeno.core.webapp

import android.app.AlarmManager
import android.app.NotificationManager
import android.webkit.WebView
import com.zaldeno.core.notification.NotificationReceiver
import com.zaldeno.stub.BackendStub
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import unnamed.AesHexEncryption
import unnamed.BackendTestSupport
import unnamed.NativeCallbacks
import unnamed.WebAppHost
import unnamed.WebViewFragment

@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest {
    private lateinit var stub: BackendStub
    private lateinit var user: BackendStub.User
    private lateinit var host: WebAppHost
    private lateinit var webView: WebView
    private lateinit var bas: WebAppInterface
    private val alarms get() = shadowOf(host.getSystemService(AlarmManager::class.java))

    @Before
    fun setUp() {
        stub = BackendTestSupport.startBackend()
        user = BackendTestSupport.registerUser(stub)
        BackendTestSupport.setMeta("com.zaldeno.core.MAIN_ACTIVITY", "unnamed.WebAppHost")
        host = Robolectric.buildActivity(WebAppHost::class.java).setup().get()
        webView = WebView(host)
        WebViewFragment.preloadedWebView = webView
        bas = WebAppInterface(host, webView, NativeCallbacks())
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @After
    fun tearDown() = stub.stop()

    /** Waits for the page's last script to hold [part]; returns the script. */
    private fun reply(part: String): String {
        BackendTestSupport.waitFor("a reply with $part") { shadowOf(webView).lastEvaluatedJavascript?.contains(part) == true }
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun twoNotificationsAreScheduledOneFiresThroughTheReceiverAndOneIsRemoved() {
        bas.scheduleNotification("n1", "Gift", "Open it", System.currentTimeMillis() - 1000, "daily", "gift")
        reply("\"scheduleNotification\"")
        bas.scheduleNotification("n2", "Later", "Soon", System.currentTimeMillis() + 3_600_000, "", "nonsense")
        BackendTestSupport.waitFor("two alarms") { alarms.scheduledAlarms.size == 2 }

        val n1 = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra("notification_id") == "n1" }
        NotificationReceiver().onReceive(host, shadowOf(n1.operation).savedIntent)
        val shown = shadowOf(host.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Gift", shown.single().extras.getString("android.title"))

        bas.removeNotification("n2")
        assertTrue(reply("removeNotification").contains("true"))
        assertEquals(listOf("n1"), alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.getStringExtra("notification_id") })
    }

    @Test
    fun twoAlarmsAreAddedOneRemovedAndBadDaysRefused() {
        val sound = "http://sounds.test/bell.mp3"
        bas.addAlarm("a1", sound, 7, 0, "[2,4]", "Wake up")
        reply("\"addAlarm\", true")
        bas.addAlarm("a2", sound, 8, 30, "[]", "Walk")
        BackendTestSupport.waitFor("two alarms") { alarms.scheduledAlarms.size == 2 }
        bas.addAlarm("a3", sound, 9, 0, "mondays", "Bad")
        reply("reportFailureDetail(\"addAlarm\"")

        bas.removeAlarm("a1")
        reply("\"removeAlarm\", true")
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun theInboxGivesTwoMessagesAndAMissingOneCantBeMarkedRead() {
        val first = stub.addMessage(user.id, "Welcome", "Hello")
        stub.addMessage(user.id, "News", "Level 2")
        bas.fetchMessages()
        val inbox = reply("\"fetchMessages\"")
        assertTrue(inbox.contains("Welcome") && inbox.contains("News"))

        bas.markMessageAsRead(first)
        reply("\"markMessageAsRead\", true")
        bas.markMessageAsRead(99)
        reply("Failed to mark message as read.")
        assertFalse(stub.messages[0]["read_at"].isJsonNull)
    }

    @Test
    fun twoScoresAreStoredAndAnUnknownGameFails() {
        BackendTestSupport.setMeta(AesHexEncryption.KEY_SETTING, "k")
        stub.scoreEncryptionKey = "k"
        val first = bas.startGame("Puzzle", "game-1")
        bas.startGame("Puzzle")
        val second = reply("\"startGame\"").substringAfter("\"startGame\", \"").substringBefore('"')

        bas.stopGame(first, 120)
        reply("\"stopGame\", true")
        bas.stopGame(second, 80)
        BackendTestSupport.waitFor("the second score") { stub.gameSessions[second]?.has("score") == true }
        bas.stopGame("never-started", 5)
        reply("reportFailureDetail(\"stopGame\"")
        assertEquals(120, stub.gameSessions["game-1"]!!["score"].asInt)
        assertEquals(80, stub.gameSessions[second]!!["score"].asInt)
    }

    @Test
    fun cleanPhoneDeletesTheCacheFilesAndBadJsonOnlyTrimsMemory() {
        File(host.cacheDir, "a.tmp").writeBytes(ByteArray(1000))
        File(host.cacheDir, "b.tmp").writeBytes(ByteArray(500))
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        val cached = host.cacheDir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
        bas.cleanPhone("[\"app_cache\"]")
        val cleaned = reply("\"cleanPhone\"")
        assertTrue(cleaned, cleaned.contains("\"bytesCleared\": $cached,"))
        assertFalse(File(host.cacheDir, "a.tmp").exists())

        bas.cleanPhone("not json")
        assertTrue(reply("\"bytesCleared\": 0").contains("\"operations\": [\"memory_trim\"]"))
    }

    @Test
    fun theNicknameIsUpdatedAndABlankOneRefused() {
        bas.updateNickname("Ace")
        reply("\"updateNickname\", true")
        bas.updateNickname(" ")
        reply("Failed to update nickname")
        assertEquals("Ace", stub.nicknames[user.id])
    }

    @Test
    fun usageAccessWithoutUsageStatsOpensItsSettingsAndAnswersFalse() {
        bas.requestUsageAccessPermission()
        reply("\"requestUsageAccessPermission\", false")
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(host).nextStartedActivity.action)
    }

    @Test
    fun aWatchedRewardedAdReachesThePage() {
        BackendTestSupport.setMeta("com.zaldeno.core.ADMOB_REWARDED_ID", "rewarded-unit")
        bas.showRewardedAd()
        BackendTestSupport.waitFor("the ad") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        assertTrue(reply("onRewardEarned").contains("\"response\":1"))
    }

    @Test
    fun soundsAndSensorsAnswerThePage() {
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
            org.robolectric.shadows.util.DataSource.toDataSource("http://sounds.test/a.mp3"),
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0))
        assertTrue(bas.playSound("http://sounds.test/a.mp3", "", WebAppInterface.AUDIO_TYPE_EFFECT, "{\"volume\":40}"))
        assertEquals(40, bas.getVolume("http://sounds.test/a.mp3"))
        assertFalse(bas.playSound("nope.mp3", "window.failed = true", WebAppInterface.AUDIO_TYPE_EFFECT, "{}"))
        reply("window.failed = true")

        bas.listen("gyroscope")
        reply("unknown_sensor")
    }
}
