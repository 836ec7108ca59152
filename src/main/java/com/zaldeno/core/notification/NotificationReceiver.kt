package com.zaldeno.core.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.AppLog
import unnamed.NotificationChannelType
import unnamed.NotificationData
import unnamed.NotificationScheduler
import unnamed.PendingNotificationStore
import unnamed.RemoteConfig
import unnamed.RepeatType

/**
 * Receives the alarms of NotificationScheduler: a due notification is shown (its stored record, or
 * the one its extras carry) and a repeating one is scheduled for its next time.
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        RemoteConfig.init(context)
        val identifier = intent.getStringExtra("notification_id") ?: return
        if (intent.action == "com.zaldeno.NOTIFICATION_TRIGGERED") {
            val notification = NotificationScheduler.loadNotification(context, identifier) ?: NotificationData(
                identifier,
                intent.getStringExtra("title").orEmpty(),
                intent.getStringExtra("message").orEmpty(),
                intent.getLongExtra("original_time", System.currentTimeMillis()),
                runCatching { RepeatType.valueOf(intent.getStringExtra("repeat")!!) }.getOrDefault(RepeatType.NONE),
                runCatching { NotificationChannelType.valueOf(intent.getStringExtra("icon")!!) }.getOrDefault(NotificationChannelType.DEFAULT)
            )
            AppLog.debug("[NotificationReceiver] Showing notification $identifier")
            if (notification.repeat != RepeatType.NONE) NotificationScheduler.scheduleNotification(context, notification)
            PendingNotificationStore.store(context, notification, true)
        }
    }
}
