/*
 * Builds a JSON list of the installed apps that use the most storage and sends it to the web app
 * under "getTopStorageApps". It first probes usage stats as an access check and hands off to the
 * settings flow when nothing comes back. Next it keeps non-system and updated system apps and asks
 * StorageStatsManager for each app's size. It then sorts them and serialises the top ten through
 * AppSummary. Errors in a single app are skipped, while errors anywhere else become one failure
 * report.
 */
package com.zaldeno.core.webapp

import android.app.usage.StorageStatsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import unnamed.AppLog

internal class TopStorageAppsCoroutine(private val webApp: WebAppInterface) {

    suspend fun run() {
        try {
            // Check if we have usage access permission
            val usageStatsManager = webApp.host.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val endTime = System.currentTimeMillis()
            // The window is 86,400,000 ms, one day back from now.
            val beginTime = endTime - 24 * 60 * 60 * 1000 // Last 24 hours

            val usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime)

            // With no stats this returns without sending any getTopStorageApps result itself.
            if (usageStats.isNullOrEmpty()) {
                // No permission
                withContext(Dispatchers.Main) {
                    UsageAccessSettingsCoroutine(webApp).run()
                }
                return
            }

            val packageManager = webApp.host.packageManager
            val installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

            // Filter user apps (and updated system apps)
            val userApps = mutableListOf<ApplicationInfo>()
            for (app in installedApps) {
                // An app counts as system purely by its APK path: "/data/app/x/base.apk" is not
                // system, while "/system/app/x.apk" or any path containing "/vendor/" is.
                val isSystemApp = app.sourceDir.let { src ->
                    src.contains("/system/", ignoreCase = false) ||
                            src.contains("/system_ext/", ignoreCase = false) ||
                            src.contains("/product/", ignoreCase = false) ||
                            src.contains("/vendor/", ignoreCase = false)
                }
                val isUpdatedSystemApp = (app.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0

                // An updated system app is kept even when its path looks like a system one.
                if (!isSystemApp || isUpdatedSystemApp) {
                    userApps.add(app)
                }
            }

            // Get storage stats for each app (Android 8+)
            val appsWithSize = mutableListOf<Triple<String, Long, ApplicationInfo>>()
            // StorageStatsManager needs API 26, so older devices take the else branch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storageStatsManager = webApp.host.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                val storageManager = webApp.host.getSystemService(Context.STORAGE_SERVICE) as StorageManager

                for (app in userApps) {
                    try {
                        // Stats are looked up on the storage volume that holds the app's APK, for
                        // the current user only.
                        val storageUuid = storageManager.getUuidForPath(File(app.sourceDir))
                        val userHandle = Process.myUserHandle()
                        val stats = storageStatsManager.queryStatsForPackage(storageUuid, app.packageName, userHandle)

                        // Total size = app bytes + data bytes + cache bytes
                        val totalSize = stats.appBytes + stats.dataBytes + stats.cacheBytes

                        // Only include apps using more than 1 MB
                        if (totalSize > 1 * 1024 * 1024) {
                            // The threshold is 1,048,576 bytes, so an app totalling exactly 1 MB
                            // is left out.
                            appsWithSize.add(Triple(app.packageName, totalSize, app))
                        }
                    } catch (e: Exception) {
                        // Skip apps that can't be queried
                    }
                }
            } else {
                // Fallback for older Android versions - cannot get storage stats
                val jsonMessage = """
                        {
                            "hasPermission": true,
                            "message": "${webApp.host.getString(R.string.storage_stats_android_8_required)}",
                            "apps": []
                        }
                        """.trimIndent()

                // Older devices still get hasPermission true, with an explanatory message and an
                // empty list.
                webApp.sendResult("getTopStorageApps", jsonMessage)
                return
            }

            // Sort by size and take top 10
            val topApps = appsWithSize.sortedByDescending { it.second }.take(10)

            // Build JSON response
            val appsJson = topApps.joinToString(",") { (packageName, _, appInfo) ->
                AppSummary(includeApkInfo = true, packageManager, webApp)(appInfo)
            }

            // The message text is inserted into the JSON as is, and the apps array is the
            // comma-joined AppSummary outputs.
            val jsonResponse = """
                    {
                        "hasPermission": true,
                        "message": "${webApp.host.getString(R.string.top_storage_consuming_apps)}",
                        "apps": [$appsJson]
                    }
                    """.trimIndent()

            // The logged count can be below ten when fewer apps pass the size threshold.
            AppLog.info("Retrieved top ${topApps.size} storage consuming apps")
            webApp.sendResult("getTopStorageApps", jsonResponse)

        } catch (e: Exception) {
            Log.e("XCS (ExampleCraft)", "Failed to get top storage apps: $e", e)
            // Per-app query errors were already skipped in the loop above, so this handles
            // failures in the usage check, the app listing or the JSON building.
            webApp.reportFailure("getTopStorageApps", "Failed to get storage info: ${e.message}")
        }
    }
}
