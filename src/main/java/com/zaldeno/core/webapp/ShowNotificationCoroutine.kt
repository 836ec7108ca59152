/*
 * Shows a notification immediately. It saves the notification with the scheduler, stores it as
 * pending, then sends a showNotification JSON event marked as not scheduled.
 */
package com.zaldeno.core.webapp

import android.util.Log
import org.json.JSONObject
import unnamed.NotificationData
import unnamed.NotificationScheduler
import unnamed.PendingNotificationStore

internal class ShowNotificationCoroutine(
    private val data: NotificationData,
    private val webAppInterface: WebAppInterface
) {
    suspend fun run() {
        try {
            NotificationScheduler.saveNotification(data)
            PendingNotificationStore.store(webAppInterface.host, data, true)

            // The event carries the notification's identifier. An exception at any earlier step
            // skips the event, and the error is logged and reported as a showNotification failure.
            val response = JSONObject()
                .put("event", "showNotification")
                .put("response", true)
                .put("identifier", data.identifier)
                .put("scheduled", false)
                .toString()

            webAppInterface.sendJsonEvent(response)
        } catch (e: Exception) {
            Log.e("EXV (ExampleVendor)", "showNotification failed", e)
            webAppInterface.reportFailure("showNotification", "Failed to show notification: ${e.message}")
        }
    }
}
