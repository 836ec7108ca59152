/*
 * Runs a requested set of storage cleanups for the web layer: it deletes app cache folders,
 * external temp folders and, on Android 11 and later with all-files access, chosen files under
 * Downloads, then trims memory. Each category runs on its own. A category's name goes into the
 * operations list, and its measured size into the byte total, only when its deletion succeeds.
 * Only clearCache and trimMemory run on the main dispatcher. The totals, current heap figures and
 * the storage-permission state go back as one JSON string through sendResult.
 */
package com.zaldeno.core.webapp

import android.os.Build
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppLog

/**
 * Takes a JSON array of category names and always finishes with exactly one sendResult or
 * reportFailure for "cleanPhone". Entries containing "/" are treated as file paths to delete under
 * Downloads, not as category names.
 */
internal suspend fun WebAppInterface.cleanPhoneCoroutine(categoriesJson: String) {
    try {
        // Bad input does not stop the call. Malformed JSON yields an empty set, so no category
        // runs, but memory is still trimmed and a success result is sent. toSet also drops
        // repeats, so listing "app_cache" twice cleans it once.
        val categories = try {
            val jsonArray = org.json.JSONArray(categoriesJson)
            (0 until jsonArray.length()).map { jsonArray.getString(it) }.toSet()
        } catch (e: Exception) {
            Log.e("EVS (ExampleVendorSuite)", "Failed to parse categories JSON: ${e.message}, using empty array")
            emptySet<String>()
        }
        
        val categoriesStr = if (categories.isEmpty()) "NONE (no cleaning will occur)" else categories.joinToString()
        AppLog.debug("cleanPhone called - Categories: $categoriesStr")
        
        val clearedOperations = mutableListOf<String>()
        var totalBytesCleared = 0L

        // Clean WebView cache
        if (categories.contains("webview_cache")) {
            // The coroutine suspends until clearCache returns on the main dispatcher, so the entry
            // is recorded only after clearing. This category adds nothing to the byte total.
            withContext(Dispatchers.Main) {
                clearCache(host)
            }
            clearedOperations.add("webview_cache")
            AppLog.debug("WebView cache cleared")
        }

        // Clean app internal cache directory
        if (categories.contains("app_cache")) {
            val cacheDir = host.cacheDir
            // A null or absent directory skips the category, which is then left out of operations
            // rather than reported as failed. deleteRecursively removes the directory itself as
            // well as its contents.
            if (cacheDir != null && cacheDir.exists()) {
                // Size is measured before deleting because nothing is left to measure afterwards.
                // Bytes count only if deleteRecursively reports full success, so a partial delete
                // adds nothing.
                val sizeBefore = calculateDirectorySize(cacheDir)
                if (cacheDir.deleteRecursively()) {
                    totalBytesCleared += sizeBefore
                    clearedOperations.add("app_cache")
                    AppLog.debug("App cache cleared: $sizeBefore bytes")
                }
            }
        }

        // Clean external app cache directory
        if (categories.contains("external_cache")) {
            val externalCacheDir = host.externalCacheDir
            if (externalCacheDir != null && externalCacheDir.exists()) {
                val sizeBefore = calculateDirectorySize(externalCacheDir)
                if (externalCacheDir.deleteRecursively()) {
                    totalBytesCleared += sizeBefore
                    clearedOperations.add("external_cache")
                    AppLog.debug("External cache cleared: $sizeBefore bytes")
                }
            }
        }

        // Clean code cache
        if (categories.contains("code_cache")) {
            val codeCacheDir = host.codeCacheDir
            if (codeCacheDir != null && codeCacheDir.exists()) {
                val sizeBefore = calculateDirectorySize(codeCacheDir)
                if (codeCacheDir.deleteRecursively()) {
                    totalBytesCleared += sizeBefore
                    clearedOperations.add("code_cache")
                    AppLog.debug("Code cache cleared: $sizeBefore bytes")
                }
            }
        }

        // Clean additional external cache directories
        if (categories.contains("external_cache_dirs")) {
            // There is one entry per storage volume, and an entry can be null. Each volume is
            // measured and deleted separately. With volumes of 300 and 700 bytes where only the
            // first deletes fully, 300 is added and the name is listed once. The obb_dirs block
            // below follows the same pattern.
            val externalCacheDirs = host.externalCacheDirs
            if (externalCacheDirs != null) {
                var cleared = false
                externalCacheDirs.forEach { dir ->
                    if (dir != null && dir.exists()) {
                        val sizeBefore = calculateDirectorySize(dir)
                        if (dir.deleteRecursively()) {
                            totalBytesCleared += sizeBefore
                            cleared = true
                            AppLog.debug("Additional external cache cleared: $sizeBefore bytes at ${dir.absolutePath}")
                        }
                    }
                }
                if (cleared) clearedOperations.add("external_cache_dirs")
            }
        }

        // Clean OBB directories
        if (categories.contains("obb_dirs")) {
            val obbDirs = host.obbDirs
            if (obbDirs != null) {
                var cleared = false
                obbDirs.forEach { dir ->
                    if (dir != null && dir.exists()) {
                        val sizeBefore = calculateDirectorySize(dir)
                        if (dir.deleteRecursively()) {
                            totalBytesCleared += sizeBefore
                            cleared = true
                            AppLog.debug("OBB directory cleared: $sizeBefore bytes at ${dir.absolutePath}")
                        }
                    }
                }
                if (cleared) clearedOperations.add("obb_dirs")
            }
        }

        // Clean external storage temporary files
        if (categories.contains("external_temp_files")) {
            val externalDirs = host.getExternalFilesDirs(null)
            if (externalDirs != null) {
                var cleared = false
                externalDirs.forEach { baseDir ->
                    if (baseDir != null && baseDir.exists()) {
                        // Only a subfolder named temp in each external files directory is removed,
                        // and the rest of that directory is kept.
                        val tempDir = File(baseDir, "temp")
                        if (tempDir.exists()) {
                            val sizeBefore = calculateDirectorySize(tempDir)
                            if (tempDir.deleteRecursively()) {
                                totalBytesCleared += sizeBefore
                                cleared = true
                                AppLog.debug("External temp files cleared: $sizeBefore bytes")
                            }
                        }
                    }
                }
                if (cleared) clearedOperations.add("external_temp_files")
            }
        }

        // Clean Downloads files passed as paths in the categories
        // On Android 11+, files are only deleted if MANAGE_EXTERNAL_STORAGE is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (android.os.Environment.isExternalStorageManager()) {
                val downloadFiles = categories.filter { it.contains("/") }
                if (downloadFiles.isNotEmpty()) {
                    var filesDeleted = 0
                    var downloadBytesCleared = 0L
                    // The Downloads root is canonicalized as well, so the prefix test below
                    // compares resolved paths on both sides.
                    val downloadsDir = android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_DOWNLOADS
                    ).canonicalFile
                    downloadFiles.forEach { filePath ->
                        try {
                            val file = File(filePath).canonicalFile
                            // canonicalFile resolves "." and ".." and symlinks, and
                            // Path.startsWith compares whole name elements. So
                            // Download/../DCIM/a.jpg resolves into DCIM and is skipped, and a
                            // sibling folder named Download-old does not match Download.
                            if (!file.toPath().startsWith(downloadsDir.toPath())) {
                                Log.w("EVS (ExampleVendorSuite)", "Skipping file outside Downloads: $filePath")
                                return@forEach
                            }
                            if (file.exists() && file.isFile) {
                                // The length is read before deleting because the file is gone
                                // afterwards. Missing paths and directories are passed over
                                // without logging.
                                val fileSize = file.length()
                                if (file.delete()) {
                                    downloadBytesCleared += fileSize
                                    filesDeleted++
                                    AppLog.debug("Deleted download file: ${file.name} (${formatBytes(fileSize)})")
                                }
                            }
                        } catch (e: Exception) {
                            // A failure on one path, such as an I/O error while resolving it, is
                            // logged, and the loop continues with the next path.
                            Log.e("EVS (ExampleVendorSuite)", "Failed to delete file: $filePath - ${e.message}")
                        }
                    }
                    // Download bytes join the total only if at least one file was deleted, and the
                    // label carries the count: two deletions give "download_files (2 files)".
                    if (filesDeleted > 0) {
                        totalBytesCleared += downloadBytesCleared
                        clearedOperations.add("download_files ($filesDeleted files)")
                        AppLog.debug("Downloads cleaned: $filesDeleted files, $downloadBytesCleared bytes")
                    }
                }
            } else {
                AppLog.debug("Skipping Downloads cleanup - MANAGE_EXTERNAL_STORAGE not granted")
            }
        }

        // Trigger memory cleanup
        withContext(Dispatchers.Main) {
            trimMemory(host)
        }
        // memory_trim is listed on every run that reaches this point, whatever categories were
        // requested.
        clearedOperations.add("memory_trim")

        // Get current memory stats after cleanup
        val runtime = Runtime.getRuntime()
        // These figures describe this app's JVM heap. With max 512 MB, total 200 MB and free 50
        // MB, used is 150 MB and available is 362 MB.
        val usedMemory = runtime.totalMemory() - runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        val availableMemory = maxMemory - usedMemory

        // Before Android 11, externalStoragePermissionGranted is reported as true, because
        // isExternalStorageManager only exists from that version.
        val result = """
                    {
                        "success": true,
                        "bytesCleared": $totalBytesCleared,
                        "operations": [${clearedOperations.joinToString(",") { "\"$it\"" }}],
                        "memory": {
                            "used": $usedMemory,
                            "available": $availableMemory,
                            "max": $maxMemory
                        },
                        "externalStoragePermissionGranted": ${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) android.os.Environment.isExternalStorageManager() else true}
                    }
                    """.trimIndent()

        AppLog.debug("Phone cleaned successfully - Bytes cleared: $totalBytesCleared, Memory available: $availableMemory")
        // sendResult is the last step inside the try. An exception anywhere above goes to
        // reportFailure instead, and then no result is sent.
        sendResult("cleanPhone", result)
    } catch (e: Exception) {
        Log.e("EVS (ExampleVendorSuite)", "Failed to clean phone: $e", e)
        reportFailure("cleanPhone", "Failed to clean phone: ${e.message}")
    }
}
