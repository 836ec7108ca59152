package com.zaldeno.core.webapp

import android.app.Activity
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Process
import android.os.storage.StorageManager
import java.io.File
import org.json.JSONObject

/** One app of the storage list as JSON: name, package and its bytes (app, data, cache), with its APK when asked. */
class AppSummary(
    private val includeApkInfo: Boolean,
    private val packageManager: PackageManager,
    private val webApp: WebAppInterface
) {
    operator fun invoke(app: ApplicationInfo): String {
        val json = JSONObject()
            .put("packageName", app.packageName)
            .put("name", packageManager.getApplicationLabel(app).toString())
        val stats = webApp.host.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
        val storageManager = webApp.host.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val bytes = stats.queryStatsForPackage(storageManager.getUuidForPath(File(app.sourceDir)), app.packageName, Process.myUserHandle())
        json.put("appBytes", bytes.appBytes).put("dataBytes", bytes.dataBytes).put("cacheBytes", bytes.cacheBytes)
            .put("totalBytes", bytes.appBytes + bytes.dataBytes + bytes.cacheBytes)
        if (includeApkInfo) json.put("apkPath", app.sourceDir).put("apkBytes", File(app.sourceDir).length())
        return json.toString()
    }
}

/** The phone cleaner's steps under the names the cleaning job calls them (the host is [activity]). */
internal suspend fun WebAppInterface.clearCache(activity: Activity) = ClearCacheCoroutine(this).run()

internal suspend fun WebAppInterface.trimMemory(activity: Activity) = TrimMemoryCoroutine(this).run()

internal fun WebAppInterface.calculateDirectorySize(directory: File): Long =
    directory.walkTopDown().filter { it.isFile }.sumOf { it.length() }

/** Bytes for the log: "512 B", "1.5 KB", "2.0 MB", "1.2 GB". */
internal fun WebAppInterface.formatBytes(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024L * 1024 -> String.format(java.util.Locale.US, "%.1f KB", bytes / 1024.0)
    bytes < 1024L * 1024 * 1024 -> String.format(java.util.Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
    else -> String.format(java.util.Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024))
}
