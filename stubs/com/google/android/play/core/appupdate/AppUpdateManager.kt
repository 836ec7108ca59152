/*
 * Stand-in for Play In-App Updates (com.google.android.play:app-update), which no registry here
 * serves: only the members the app calls. There is no Play Store on this machine, so it always
 * reports that no update is available.
 */
package com.google.android.play.core.appupdate

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object UpdateAvailability {
    const val UNKNOWN = 0
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}

class AppUpdateInfo(private val availability: Int) {
    fun updateAvailability(): Int = availability
}

class AppUpdateManager internal constructor() {
    val appUpdateInfo: Task<AppUpdateInfo> get() = Tasks.forResult(AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE))
}

object AppUpdateManagerFactory {
    @JvmStatic fun create(context: Context) = AppUpdateManager()
}
