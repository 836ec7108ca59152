/*
 * Checks whether the app can read usage statistics by querying the last day of stats, and opens
 * the system usage-access settings when none come back. An empty or null query result is the only
 * sign taken for missing access. Every path answers the web app under
 * "requestUsageAccessPermission" through reportSuccess, with true only when stats were found.
 */
package com.zaldeno.core.webapp

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppLog
import unnamed.ErrorLogHelper

internal class RequestUsageAccessCoroutine(private val webApp: WebAppInterface) {

    suspend fun run() {
        try {
            val usageStatsManager = webApp.host.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val endTime = System.currentTimeMillis()
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an Int before it is widened
            // to Long by the subtraction.
            val beginTime = endTime - 24 * 60 * 60 * 1000 // Last 24 hours

            val usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime)

            if (usageStats.isNullOrEmpty()) {
                // Need permission
                withContext(Dispatchers.Main) {
                    // The prompt runs on the main dispatcher because it starts an activity.
                    UsageAccessPromptCoroutine(webApp).run()
                }
            } else {
                // Already have permission
                AppLog.info("Usage access permission already granted")
                webApp.reportSuccess("requestUsageAccessPermission", true)
            }
        } catch (e: Exception) {
            Log.e("XCS (ExampleCraft)", "Failed to check usage access permission: $e", e)
            // Errors are reported as a false result rather than through reportFailure, so the web
            // app receives the same shape as a denial.
            webApp.reportSuccess("requestUsageAccessPermission", false)
        }
    }
}

/** The prompt of the check above: opens the usage-access settings. */
internal class UsageAccessPromptCoroutine(
    private val webAppInterface: WebAppInterface
) {
    suspend fun run() {
        try {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            webAppInterface.host.startActivity(intent)
            AppLog.info("Opened usage access settings for permission grant")
            // False is sent even when the settings screen opened, because access is only known to
            // be granted on a later check that finds stats.
            webAppInterface.reportSuccess("requestUsageAccessPermission", false)
        } catch (e: Exception) {
            ErrorLogHelper.logError("Failed to open usage access settings: ", e.message, AppLog, "EXV (ExampleVendor)")
            webAppInterface.reportSuccess("requestUsageAccessPermission", false)
        }
    }
}
