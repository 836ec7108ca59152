/*
 * Cancels the scheduled notification for one identifier through NotificationScheduler and reports
 * the outcome under "removeNotification"; an exception is logged and becomes a failure report with
 * its message.
 */
package com.zaldeno.core.webapp

import android.util.Log
import unnamed.NotificationScheduler

internal class RemoveNotificationCoroutine(private val webApp: WebAppInterface,private val identifier: String) {

    suspend fun run() {
        try {
            NotificationScheduler.cancelNotification(webApp.host, identifier, true)
            webApp.reportSuccess("removeNotification", true)
        } catch (e: Exception) {
            Log.e("XCS (ExampleCraft)", "Failed to remove notification: $e", e)
            webApp.reportFailure("removeNotification", "Failed to remove notification: ${e.message}")
        }
    }

}
