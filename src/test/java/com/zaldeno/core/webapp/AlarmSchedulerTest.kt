package com.zaldeno.core.webapp

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.AlarmMonitor
import unnamed.BackendTestSupport
import unnamed.RemoteConfig

@RunWith(RobolectricTestRunner::class)
class AlarmSchedulerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun setUp() {
        RemoteConfig.init(app)
        BackendTestSupport.setMeta("com.zaldeno.core.MAIN_ACTIVITY", "unnamed.WebAppHost")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://sounds.test/bell.mp3"), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    @Test
    fun twoAlarmsAreSetAndTheDueOneRingsOpensTheAppAndComesBackNextWeek() {
        AlarmScheduler.schedule(app, "wake", "http://sounds.test/bell.mp3", 7, 30, listOf(Calendar.MONDAY), "Wake up")
        AlarmScheduler.schedule(app, "nap", "http://sounds.test/bell.mp3", 14, 0, emptyList(), "Nap over")
        assertEquals(2, alarms.scheduledAlarms.size)

        val wake = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra("alarm_id") == "wake" }
        AlarmReceiver().onReceive(app, shadowOf(wake.operation).savedIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertTrue(AlarmMonitor.isRinging())
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("wake", opened.getStringExtra("alarm"))
        val next = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra("alarm_id") == "wake" }
        assertEquals(Calendar.MONDAY, Calendar.getInstance().apply { timeInMillis = next.triggerAtTime }.get(Calendar.DAY_OF_WEEK))

        AlarmScheduler.cancelAlarm(app, "wake")
        assertFalse(AlarmMonitor.isRinging())
        assertNull(RemoteConfig.getString("alarm:wake"))
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun nextTimeIsTheFirstListedDayAfterNowAndAnyDayWithoutDays() {
        val now = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 16, 9, 0, 0) } // a Wednesday, 09:00
        fun at(hour: Int, days: List<Int>) =
            Calendar.getInstance().apply { timeInMillis = AlarmScheduler.nextTime(hour, 0, days, now.timeInMillis) }

        assertEquals(17, at(8, emptyList()).get(Calendar.DAY_OF_MONTH))
        assertEquals(16, at(10, emptyList()).get(Calendar.DAY_OF_MONTH))
        assertEquals(21, at(10, listOf(Calendar.MONDAY)).get(Calendar.DAY_OF_MONTH))
        assertEquals(23, at(8, listOf(Calendar.WEDNESDAY)).get(Calendar.DAY_OF_MONTH))
    }
}
