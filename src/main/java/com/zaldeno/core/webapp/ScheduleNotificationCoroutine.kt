/*
 * Turns loose strings from the web app into a NotificationRequest and hands it to
 * NotificationScheduler. Repeat and icon strings are mapped to enums without regard to case, with
 * a fallback for unknown values. After scheduling, it logs an analytics event and sends the web
 * app a JSON event that carries whether an exact alarm was used. Any failure before that event is
 * logged and reported as a failure under "scheduleNotification".
 */
package com.zaldeno.core.webapp

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import unnamed.AppLog
import unnamed.NotificationChannelType
import unnamed.NotificationRequest
import unnamed.NotificationScheduler
import unnamed.RepeatType

internal class ScheduleNotificationCoroutine(private val repeat: String,private val icon: String,private val webApp: WebAppInterface,private val identifier: String,private val title: String, private val message: String,private val timestamp: Long) {

    suspend fun run() {
        try {
            // Matching ignores case, so "Weekly" gives WEEKLY, while an unknown value such as
            // "hourly" or an empty string gives NONE instead of an error.
            val repeatType = when (repeat.lowercase()) {
                "daily" -> RepeatType.DAILY
                "weekly" -> RepeatType.WEEKLY
                "monthly" -> RepeatType.MONTHLY
                "yearly" -> RepeatType.YEARLY
                else -> RepeatType.NONE
            }

            // Unrecognised icons such as "star" fall back to the DEFAULT channel.
            val channelType = when (icon.lowercase()) {
                "gift" -> NotificationChannelType.GIFT
                "birthday" -> NotificationChannelType.BIRTHDAY
                "alarm" -> NotificationChannelType.ALARM
                "reminder" -> NotificationChannelType.REMINDER
                "info" -> NotificationChannelType.INFO
                else -> NotificationChannelType.DEFAULT
            }

            val didScheduleExactAlarm = NotificationScheduler.scheduleNotification(
                webApp.host, NotificationRequest(
                    identifier = identifier,
                    title = title,
                    message = message,
                    timestamp = timestamp,
                    repeat = repeatType,
                    channel = channelType
                )
            )
            // The inner try keeps an analytics error from reaching the outer catch, so a
            // notification that was already scheduled is never reported as failed.
            try {
                AppLog.info("Triggering firebase analytics event: schedule_notification")
                FirebaseAnalytics.getInstance(webApp.host).logEvent("schedule_notification", Bundle())
            } catch (e: Exception) {
                Log.w("XCS (ExampleCraft)", "schedule_notification analytics failed: ${e.message}")
            }
            // Success goes out as an event rather than through reportSuccess. "exact" carries the
            // Boolean that scheduleNotification returned.
            val data = JSONObject()
                .put("event", "scheduleNotification")
                .put("response", true)
                .put("exact", didScheduleExactAlarm)
                .toString()
            webApp.sendJsonEvent(data)
        } catch (e: Exception) {
            Log.e("XCS (ExampleCraft)", "Failed to schedule notification: $e", e)
            // Reached for errors thrown while building the request, while scheduling, or while
            // sending the event.
            webApp.reportFailure("scheduleNotification", "Failed to schedule notification: ${e.message}")
        }
    }

}
