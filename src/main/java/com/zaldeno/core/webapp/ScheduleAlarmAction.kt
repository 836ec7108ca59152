package com.zaldeno.core.webapp

import android.app.AlarmManager
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.json.JSONArray

/** The bridge's addAlarm: [daysOfWeek] is a JSON array of days (1 = Sunday … 7 = Saturday). */
class ScheduleAlarmAction(
    private val webApp: WebAppInterface,
    private val identifier: String,
    private val sound: String,
    private val hour: Int,
    private val minute: Int,
    private val daysOfWeek: String,
    private val message: String
) {
    operator fun invoke() {
        try {
            val days = JSONArray(daysOfWeek.ifBlank { "[]" }).let { array -> (0 until array.length()).map { array.getInt(it) } }
            AlarmScheduler.schedule(webApp.host, identifier, sound, hour, minute, days, message)
            webApp.reportSuccess("addAlarm", true)
        } catch (e: Exception) {
            webApp.reportFailure("addAlarm", "Failed to add alarm: ${e.message}")
        }
    }
}

/**
 * Waits for the user to come back from the exact-alarm settings, then sets the alarm (an inexact
 * one when the permission was not given).
 */
class AlarmPermissionObserver(
    private val alarmManager: AlarmManager,
    private val action: ScheduleAlarmAction
) : LifecycleEventObserver {
    private var leftForSettings = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_PAUSE) leftForSettings = true
        if (event != Lifecycle.Event.ON_RESUME || !leftForSettings) return
        source.lifecycle.removeObserver(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            unnamed.AppLog.warning("[AlarmPermissionObserver] Exact alarms not allowed; the alarm is set inexact")
        }
        action()
    }
}
