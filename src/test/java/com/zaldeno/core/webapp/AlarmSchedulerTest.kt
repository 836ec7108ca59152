/*
 * Tests the alarm and notification schedulers against Robolectric's AlarmManager, which records
 * each PendingIntent with its trigger time instead of firing it. The first test schedules alarms,
 * delivers one alarm's saved intent to AlarmReceiver by hand and checks the ringing state, the
 * opened app and the rescheduled alarm. The second test checks the pure next-time calculation
 * against a fixed Wednesday. The third test reads NotificationScheduler's date rollover on a fake
 * clock. To do that it loads a bytecode-rewritten copy of the class whose calls to
 * Calendar.getInstance and System.currentTimeMillis go to Clock.
 */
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
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.AlarmMonitor
import unnamed.BackendTestSupport
import unnamed.NotificationChannelType
import unnamed.NotificationData
import unnamed.NotificationScheduler
import unnamed.RemoteConfig
import unnamed.RepeatType

@RunWith(RobolectricTestRunner::class)
class AlarmSchedulerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter, so each read takes a fresh shadow and sees the alarms scheduled up to that
     * moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun setUp() {
        RemoteConfig.init(app)
        // This names the activity that a ringing alarm starts, which is later read back from
        // nextStartedActivity.
        BackendTestSupport.setMeta("com.zaldeno.core.MAIN_ACTIVITY", "unnamed.WebAppHost")
        // Robolectric's MediaPlayer can only prepare data sources it knows, so the bell URL is
        // registered here with a 60-second duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://sounds.test/bell.mp3"), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    @Test
    fun twoAlarmsAreSetAndTheDueOneRingsOpensTheAppAndComesBackNextWeek() {
        // "wake" repeats on Mondays at 07:30, while "nap" has no days, which means any day at
        // 14:00; each gets its own AlarmManager entry.
        AlarmScheduler.schedule(app, "wake", "http://sounds.test/bell.mp3", 7, 30, listOf(Calendar.MONDAY), "Wake up")
        AlarmScheduler.schedule(app, "nap", "http://sounds.test/bell.mp3", 14, 0, emptyList(), "Nap over")
        assertEquals(2, alarms.scheduledAlarms.size)

        // Alarms are told apart by the alarm_id extra of their saved intent, not by their order.
        val wake = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra("alarm_id") == "wake" }
        // The receiver gets the saved intent directly, which stands in for AlarmManager firing it.
        AlarmReceiver().onReceive(app, shadowOf(wake.operation).savedIntent)
        // The receiver posts work to the main looper, so the looper is drained before ringing and
        // the started activity are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertTrue(AlarmMonitor.isRinging())
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("wake", opened.getStringExtra("alarm"))
        // Delivering a repeating alarm schedules it again, and the new trigger time must fall on a
        // Monday.
        val next = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra("alarm_id") == "wake" }
        assertEquals(Calendar.MONDAY, Calendar.getInstance().apply { timeInMillis = next.triggerAtTime }.get(Calendar.DAY_OF_WEEK))

        // Cancelling must stop the ringing, drop the stored "alarm:wake" config entry and remove
        // only that alarm, which leaves "nap".
        AlarmScheduler.cancelAlarm(app, "wake")
        assertFalse(AlarmMonitor.isRinging())
        assertNull(RemoteConfig.getString("alarm:wake"))
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun nextTimeIsTheFirstListedDayAfterNowAndAnyDayWithoutDays() {
        // Fields not set here keep the current seconds and milliseconds, which does not affect the
        // day-of-month checks.
        val now = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 16, 9, 0, 0) } // a Wednesday, 09:00
        fun at(hour: Int, days: List<Int>) =
            Calendar.getInstance().apply { timeInMillis = AlarmScheduler.nextTime(hour, 0, days, now.timeInMillis) }

        // With no days, 08:00 has already passed at 09:00 on the 16th, so the alarm moves to the
        // 17th.
        assertEquals(17, at(8, emptyList()).get(Calendar.DAY_OF_MONTH))
        // 10:00 is still ahead today, so the result stays on the 16th.
        assertEquals(16, at(10, emptyList()).get(Calendar.DAY_OF_MONTH))
        // The first Monday after Wednesday the 16th is the 21st.
        assertEquals(21, at(10, listOf(Calendar.MONDAY)).get(Calendar.DAY_OF_MONTH))
        // Wednesday 08:00 has passed today, so the alarm goes a full week ahead, to the 23rd,
        // rather than today.
        assertEquals(23, at(8, listOf(Calendar.WEDNESDAY)).get(Calendar.DAY_OF_MONTH))
    }

    /**
     * A monthly notification of the 31st fires on the last day of a shorter month, then on the 31st again; a yearly one
     * of the 29th of February fires on the 28th in other years.
     */
    @Test
    fun aMonthlyNotificationOfThe31stFiresOnTheLastDayOfAShorterMonth() {
        // clear() zeroes the seconds and milliseconds, so trigger times compare exactly with the
        // built values.
        fun at(month: Int, day: Int, hour: Int, year: Int = 2026) = Calendar.getInstance().apply { clear(); set(year, month, day, hour, 0) }.timeInMillis
        val monthly = NotificationData("rent", "Rent", "Pay the rent", at(Calendar.JANUARY, 31, 10), RepeatType.MONTHLY, NotificationChannelType.REMINDER)
        val scheduler = schedulerOnClock()
        // This moves the fake clock to now, then calls scheduleNotification on the rewritten
        // copy's Kotlin object instance by reflection. It returns the trigger time of the single
        // alarm carrying this notification's identifier.
        fun firesAt(now: Long, notification: NotificationData = monthly): Long {
            Clock.millis = now
            scheduler.getMethod("scheduleNotification", android.content.Context::class.java, NotificationData::class.java)
                .invoke(scheduler.getField("INSTANCE").get(null), app, notification)
            return alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getStringExtra("notification_id") == notification.identifier }.triggerAtTime
        }
        // On 10 February 2026 the monthly 31st becomes 28 February, the last day of a non-leap
        // February.
        assertEquals(at(Calendar.FEBRUARY, 28, 10), firesAt(at(Calendar.FEBRUARY, 10, 9)))
        // Once 28 February 10:00 has passed, the next firing returns to the 31st, in March.
        assertEquals(at(Calendar.MARCH, 31, 10), firesAt(at(Calendar.FEBRUARY, 28, 11)))
        val leapDay = NotificationData("leap", "Leap day", "A year on", at(Calendar.FEBRUARY, 29, 10, 2024), RepeatType.YEARLY, NotificationChannelType.REMINDER)
        // 2026 has no 29 February, so the yearly leap-day notification fires on 28 February.
        assertEquals(at(Calendar.FEBRUARY, 28, 10), firesAt(at(Calendar.JANUARY, 5, 9), leapDay))
    }

    /** The time the scheduler of [schedulerOnClock] reads. */
    object Clock {
        @JvmStatic var millis = 0L
        @JvmStatic fun now() = millis
        @JvmStatic fun calendar(): Calendar = Calendar.getInstance().apply { timeInMillis = millis }
    }

    /** A copy of NotificationScheduler whose Calendar.getInstance() and System.currentTimeMillis() read [Clock]. */
    private fun schedulerOnClock(): Class<*> {
        // Bytecode refers to classes by internal name, with slashes in place of dots, so Clock's
        // nested-class name is converted here.
        val clock = Clock::class.java.name.replace('.', '/')
        // Flag 0 leaves max stack and frames as read. That is safe here because each replaced call
        // is a static call with the same descriptor.
        val writer = ClassWriter(0)
        ClassReader(NotificationScheduler::class.java.getResourceAsStream("NotificationScheduler.class")!!.readBytes()).accept(object : ClassVisitor(Opcodes.ASM9, writer) {
            override fun visitMethod(access: Int, name: String?, descriptor: String?, signature: String?, exceptions: Array<out String>?) =
                object : MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
                    override fun visitMethodInsn(opcode: Int, owner: String, name: String, descriptor: String, isInterface: Boolean) = when {
                        // The owner and name change, but the static opcode stays. isInterface is
                        // false because Clock is a class.
                        owner == "java/util/Calendar" && name == "getInstance" && descriptor == "()Ljava/util/Calendar;" -> super.visitMethodInsn(opcode, clock, "calendar", descriptor, false)
                        // currentTimeMillis has a single descriptor, ()J, so the descriptor need
                        // not be checked.
                        owner == "java/lang/System" && name == "currentTimeMillis" -> super.visitMethodInsn(opcode, clock, "now", descriptor, false)
                        else -> super.visitMethodInsn(opcode, owner, name, descriptor, isInterface)
                    }
                }
        }, 0)
        val bytes = writer.toByteArray()
        // The copy is defined in a child loader under the original name, so references it makes to
        // other classes resolve through the test's loader. Each call yields a new class with its
        // own INSTANCE.
        return object : ClassLoader(javaClass.classLoader) {
            val copy: Class<*> = defineClass(NotificationScheduler::class.java.name, bytes, 0, bytes.size)
        }.copy
    }
}
