package com.zaldeno.core.webapp

import android.content.Intent
import android.provider.Settings
import unnamed.AppLogger
import unnamed.StringHelper

internal class RequestUsageAccessCoroutine(
    private val webAppInterface: WebAppInterface
) {
    suspend fun run() {
        try {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            webAppInterface.host.startActivity(intent)
            AppLogger.info("Opened usage access settings for permission grant")
            // The reply is false even after settings open, because access is granted later on the
            // settings screen.
            webAppInterface.sendSuccess("requestUsageAccessPermission", false)
        } catch (e: Exception) {
            StringHelper.logError("Failed to open usage access settings: ", e.message, AppLogger, "EXV (ExampleVendor)")
            // The reply is the same as on success; only the log differs.
            webAppInterface.sendSuccess("requestUsageAccessPermission", false)
        }
    }
}
