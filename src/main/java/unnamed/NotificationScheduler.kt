package unnamed

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.zaldeno.core.activity.MainActivity
import com.zaldeno.core.notification.NotificationReceiver
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/**
 * Local notification scheduling through AlarmManager. Each scheduled
 * notification's record is persisted as JSON in RemoteConfig.
 */
object NotificationScheduler {

    private const val PENDING_TAPS_KEY = "notification-pending-taps"
    /**
     * The countdown-end request code is the hash of this prefix plus the identifier, so it is
     * computed from a different string than the bare identifier.
     */
    private const val identifierCountdownPrefix = "countdown-end:"

    /** Whether exact alarms may be scheduled; always true below Android 12. */
    fun canScheduleExact(context: Context): Boolean {
        // canScheduleExactAlarms() exists only from Android 12 (API 31); below that, exact alarms
        // need no runtime grant.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) return true
        val am = context.getSystemService(AlarmManager::class.java) ?: return false
        return try {
            am.canScheduleExactAlarms()
        } catch (e: Exception) {
            AppLog.error("canScheduleExactAlarms() threw: ${e.message}")
            false
        }
    }

    /**
     * Countdown-end alarms use a PendingIntent request code derived from the
     * identifier; the alarm is only cancelled if one exists.
     */
    fun cancelCountdownEndAlarm(context: Context, identifier: String) {
        val intent = Intent(context, NotificationReceiver::class.java).apply {
            action = "com.zaldeno.NOTIFICATION_COUNTDOWN_ENDED"
            putExtra("notification_id", identifier)
        }
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so nothing is
        // registered just to be cancelled. Matching uses action, component and request code;
        // extras are ignored.
        val pi = PendingIntent.getBroadcast(
            context, "$identifierCountdownPrefix$identifier".hashCode(), intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pi != null) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(pi)
            // Cancelling the PendingIntent as well makes later FLAG_NO_CREATE lookups return null.
            pi.cancel()
            AppLog.info("Countdown end alarm cancelled for $identifier")
        }
    }

    /**
     * Records the notification tap carried by [intent] in the pending taps,
     * removes the notification from PendingNotificationStore and dismisses it.
     * The stored record of a non-repeating notification is dropped as well.
     * The tap extras are removed from the intent afterwards.
     */
    fun consumeNotificationTap(activity: MainActivity, intent: android.content.Intent?) {
        if (intent == null) return
        // A failure reading the extras is treated like a missing identifier, so the tap is not
        // recorded.
        val identifier = try {
            intent.getStringExtra("bas_notification_identifier")
        } catch (e: RuntimeException) {
            null
        } ?: return
        val action = intent.getStringExtra("bas_notification_action")

        val stored = loadNotification(activity, identifier)
        // A body tap takes the stored data. "button" takes the tap action's payload. Any other
        // action takes the value of the button whose label equals it. Each falls back to the
        // stored data.
        val data: Any? = when (action) {
            null -> stored?.data
            "button" -> stored?.tapAction?.payload?.value ?: stored?.data
            else -> stored?.buttons?.firstOrNull { it.label == action }?.value ?: stored?.data
        }
        // The tap is appended to the existing taps and the whole array is written back.
        // JSONObject.NULL keeps the null keys present in the JSON.
        val pending = loadPendingTaps().put(
            JSONObject()
                .put("identifier", identifier)
                .put("action", action ?: JSONObject.NULL)
                .put("data", data ?: JSONObject.NULL)
        )
        RemoteConfig.putString(PENDING_TAPS_KEY, pending.toString())
        PendingNotificationStore.remove(identifier)

        val notificationHelper = NotificationManagerHelper(activity.applicationContext)
        val hashCode = identifier.hashCode()
        // Shown notifications use the identifier's hash as id, with 1002 shifted by one.
        val notificationId = if (hashCode == 1002) hashCode + 1 else hashCode
        notificationHelper.notificationManager.cancel(null, notificationId)

        // Repeating records are kept, so a later cancelNotification can still rebuild the alarm's
        // extras from them.
        if (stored != null && stored.repeat == RepeatType.NONE) {
            removeNotificationJson(identifier)
        }

        // With the identifier extra gone, a repeated call with the same intent returns at the
        // first check and records nothing.
        intent.removeExtra("bas_notification_identifier")
        intent.removeExtra("bas_notification_action")
        AppLog.info("Notification tap consumed: $identifier action=$action")
    }

    /**
     * Recorded notification taps, each shaped
     *   { "identifier": "<id>", "action": "<label>" | null, "data": <value> | null }
     * where `action` is null for a tap on the body. Unreadable stored data
     * yields an empty array.
     */
    fun loadPendingTaps(): JSONArray {
        val raw = RemoteConfig.getString(PENDING_TAPS_KEY, null)
        if (raw == null) return JSONArray()
        // Unparseable data yields an empty array, so the next consumed tap overwrites the old
        // contents.
        return try { JSONArray(raw) } catch (e: Exception) { JSONArray() }
    }

    /** Persists [notification] as JSON under its identifier. */
    fun saveNotification(notification: NotificationData) {
        RemoteConfig.putString(
            "notification-json:${notification.identifier}",
            JsonCodec().encode(notification)
        )
    }

    /**
     * Null when no record is stored for the identifier.
     */
    fun loadNotification(context: Context, identifier: String): NotificationData? {
        val json = RemoteConfig.getString("notification-json:$identifier", null) ?: return null
        return JsonCodec().decode(json, JsonTypeToken(NotificationData::class.java))
    }

    fun removeNotificationJson(identifier: String) {
        RemoteConfig.remove("notification-json:$identifier")
    }

    /**
     * Returns the PendingIntent request code stored for [identifier] under
     * `notification_code:notification_$identifier`. When none is stored and
     * [create] is set, the next code is taken from a persisted counter
     * starting at 10000 and stored; otherwise null is returned.
     */
    fun requestCodeFor(identifier: String, create: Boolean): Int? {
        val prefixedId = "notification_$identifier"
        val key = "notification_code:$prefixedId"
        // A stored code is reused, so one identifier keeps mapping to the same PendingIntent. If
        // reading it fails, a new code is allocated only when create is set.
        if (RemoteConfig.contains(key)) {
            try {
                return RemoteConfig.getInt(key, 0)
            } catch (e: Exception) {
                AppLog.warning("Failed to get notification code. Requesting new one... Error: ${e.message}")
            }
        }
        if (!create) return null

        // Example: with no counter stored, the first call returns 10000 and stores 10001 as the
        // next code.
        val next = RemoteConfig.getInt("notification:nextId", 10000)
        RemoteConfig.putInt(next + 1, "notification:nextId")
        RemoteConfig.putInt(next, key)
        AppLog.info("Using request code $next for notification with identifier $prefixedId")
        return next
    }

    /**
     * Schedules a notification. A non-repeating one whose time has already
     * passed fires 5 seconds from now; repeating ones fire at their next
     * occurrence. Returns true when an exact alarm was set, false when it fell
     * back to an inexact one.
     */
    fun scheduleNotification(context: Context, notification: NotificationData): Boolean {
        AppLog.info(
            "Scheduling notification ${notification.identifier} for time ${notification.originalTime} " +
                "with repeat ${notification.repeat} and icon ${notification.icon}"
        )

        // Cancel must run first because it removes the stored JSON. Saving afterwards keeps the
        // new record.
        cancelNotification(context, notification.identifier, false)
        saveNotification(notification)

        val cal = Calendar.getInstance().apply { timeInMillis = notification.originalTime }
        val triggerTime = when (notification.repeat) {
            RepeatType.NONE ->
                if (notification.originalTime <= System.currentTimeMillis()) {
                    System.currentTimeMillis() + 5000
                } else {
                    notification.originalTime
                }
            // Keeps the time of day, moved to today. For example, 08:00 when it is now 09:00 fires
            // tomorrow at 08:00.
            RepeatType.DAILY -> {
                val today = Calendar.getInstance()
                cal.set(Calendar.YEAR, today.get(Calendar.YEAR))
                cal.set(Calendar.MONTH, today.get(Calendar.MONTH))
                cal.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH))
                if (cal.timeInMillis <= System.currentTimeMillis()) cal.add(Calendar.DATE, 1)
                cal.timeInMillis
            }
            RepeatType.WEEKLY -> {
                val today = Calendar.getInstance()
                val targetDayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
                cal.set(Calendar.YEAR, today.get(Calendar.YEAR))
                cal.set(Calendar.MONTH, today.get(Calendar.MONTH))
                cal.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH))
                // Days ahead to the target weekday, 0–6. For example, target Monday (2) on a
                // Friday (6) gives (2 - 6 + 7) % 7 = 3.
                val daysUntil = (targetDayOfWeek - cal.get(Calendar.DAY_OF_WEEK) + 7) % 7
                // If it is the same weekday and the time has already passed today, it fires a week
                // later.
                if (daysUntil == 0 && cal.timeInMillis <= System.currentTimeMillis()) {
                    cal.add(Calendar.WEEK_OF_YEAR, 1)
                    cal.timeInMillis
                } else {
                    cal.add(Calendar.DATE, daysUntil)
                    cal.timeInMillis
                }
            }
            // Keeps the day of month and time of day, moved to the current month; if that has
            // passed, it moves to next month. Calendar.add keeps the day within the month it lands
            // in: the 31st fires on the 30th of April and the 28th (29th) of February.
            RepeatType.MONTHLY -> {
                val today = Calendar.getInstance()
                val months = (today.get(Calendar.YEAR) - cal.get(Calendar.YEAR)) * 12 +
                    today.get(Calendar.MONTH) - cal.get(Calendar.MONTH)
                cal.add(Calendar.MONTH, months)
                if (cal.timeInMillis <= System.currentTimeMillis()) {
                    cal.timeInMillis = notification.originalTime
                    cal.add(Calendar.MONTH, months + 1)
                }
                cal.timeInMillis
            }
            // Same date and time this year, or next year if that has already passed (the 29th of
            // February fires on the 28th in other years).
            RepeatType.YEARLY -> {
                val years = Calendar.getInstance().get(Calendar.YEAR) - cal.get(Calendar.YEAR)
                cal.add(Calendar.YEAR, years)
                if (cal.timeInMillis <= System.currentTimeMillis()) {
                    cal.timeInMillis = notification.originalTime
                    cal.add(Calendar.YEAR, years + 1)
                }
                cal.timeInMillis
            }
        }

        val title = notification.title
        val message = notification.message
        val icon = notification.icon

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, NotificationReceiver::class.java).apply {
            putExtra("notification_id", notification.identifier)
            putExtra("title", title)
            putExtra("message", message)
            putExtra("original_time", notification.originalTime)
            putExtra("repeat", notification.repeat.name)
            putExtra("icon", icon.name)
            action = "com.zaldeno.NOTIFICATION_TRIGGERED"
        }

        // The code is stable per identifier, so FLAG_UPDATE_CURRENT updates the same PendingIntent
        // when rescheduling.
        val requestCode = requestCodeFor(notification.identifier, true)
        val pending = PendingIntent.getBroadcast(
            context, requestCode ?: 1, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Tries an exact alarm first; a SecurityException falls through to the inexact alarm
        // below.
        if (canScheduleExact(context)) {
            try {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, triggerTime, pending
                )
                AppLog.info("Notification scheduled (exact) for ${Date(triggerTime)}")
                return true
            } catch (e: SecurityException) {
                AppLog.warning("Exact alarm refused (${e.message}), falling back to inexact")
            }
        }

        // The system may defer this alarm, but it can still fire while the device is in Doze.
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP, triggerTime, pending
        )
        AppLog.info("Notification scheduled (inexact, Doze-exempt) for ${Date(triggerTime)}")
        return false
    }

    /**
     * Cancels the alarm and the countdown-end alarm of [identifier], removes it
     * from PendingNotificationStore and drops its stored record. With
     * [cancelPersisted] the shown notification is dismissed as well.
     */
    fun cancelNotification(context: Context, identifier: String, cancelPersisted: Boolean) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val stored = loadNotification(context, identifier)
        // Extras are rebuilt from the stored record. They take no part in PendingIntent matching;
        // only action, component and request code do.
        val intent = Intent(context, NotificationReceiver::class.java).apply {
            putExtra("notification_id", identifier)
            stored?.let {
                putExtra("title", it.title)
                putExtra("message", it.message)
                putExtra("original_time", it.originalTime)
                putExtra("repeat", it.repeat.name)
                putExtra("icon", it.icon.name)
            }
            action = "com.zaldeno.NOTIFICATION_TRIGGERED"
        }

        // create=false, so an identifier with no stored code does not get one allocated just to
        // cancel.
        val requestCode = requestCodeFor(identifier, false)
        if (requestCode != null) {
            val pending = PendingIntent.getBroadcast(
                context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pending)
            pending.cancel()
            AppLog.info("Cancelled notification with identifier $identifier and request code $requestCode")
        } else {
            AppLog.warning("Could not find request code for notification identifier $identifier")
        }

        cancelCountdownEndAlarm(context, identifier)

        // The PendingNotificationStore entry is removed either way; only cancelPersisted also
        // dismisses the shown notification.
        if (cancelPersisted) {
            PendingNotificationStore.remove(identifier)
            val nm = NotificationManagerHelper(context.applicationContext)
            val hashCode = identifier.hashCode()
            // Same id mapping as consumeNotificationTap: the identifier's hash, with 1002 moved to
            // 1003.
            val notificationId = if (hashCode == 1002) hashCode + 1 else hashCode
            nm.notificationManager.cancel(null, notificationId)
        } else {
            PendingNotificationStore.remove(identifier)
        }
        removeNotificationJson(identifier)
    }
}
