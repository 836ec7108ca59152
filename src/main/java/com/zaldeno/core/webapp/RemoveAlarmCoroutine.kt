/*
 * Cancels the alarm with one identifier using the web app's host and reports success; any
 * exception is logged and reported as a failure carrying its message.
 */
package com.zaldeno.core.webapp

import android.util.Log

internal class RemoveAlarmCoroutine(private val webApp: WebAppInterface, private val identifier: String) {

    suspend fun run() {
        try {
            AlarmScheduler.cancelAlarm(webApp.host, identifier)
            webApp.reportSuccess("removeAlarm", true)

        } catch (e: Exception) {
            Log.e("XCS (ExampleCraft)", "Failed to remove alarm: $e", e)
            webApp.reportFailure("removeAlarm", "Failed to remove alarm: ${e.message}")
        }
    }

}
