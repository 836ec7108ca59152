/*
 * Opens the system usage access settings screen and answers getTopStorageApps with a JSON result
 * that reports no permission and an empty app list.
 */
package com.zaldeno.core.webapp

import android.content.Intent
import android.provider.Settings
import unnamed.AppLog
import unnamed.R
import unnamed.ErrorLogHelper

internal class UsageAccessSettingsCoroutine(
    private val webAppInterface: WebAppInterface
) {
    suspend fun run() {
        try {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            // The new-task flag makes the settings screen open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            webAppInterface.host.startActivity(intent)
            AppLog.info("Opened usage access settings for permission grant")

            // This response is sent only once the settings screen has started, so settingsOpened
            // is true and the message is the usage access string.
            val response = """
                                {
                                    "hasPermission": false,
                                    "message": "${webAppInterface.host.getString(R.string.usage_access_permission_required)}",
                                    "settingsOpened": true,
                                    "apps": []
                                }
                                """.trimIndent()
            webAppInterface.sendResult("getTopStorageApps", response)
        } catch (e: Exception) {
            ErrorLogHelper.logError("Failed to open usage access settings: ", e.message, AppLog, "EXV (ExampleVendor)")
            // If the screen fails to start, the same shape is sent with settingsOpened false and
            // the storage access message instead.
            val response = """
                                {
                                    "hasPermission": false,
                                    "message": "${webAppInterface.host.getString(R.string.storage_access_permission_required)}",
                                    "settingsOpened": false,
                                    "apps": []
                                }
                                """.trimIndent()
            webAppInterface.sendResult("getTopStorageApps", response)
        }
    }
}
