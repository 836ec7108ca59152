package unnamed

import android.content.Context
import android.util.Base64
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Handles downloading and applying build zips from the server.
 *
 * Sends a POST to the update endpoint with the client's current file manifest.
 * If the server responds with a zip, it applies the changes locally.
 * If 204, the build is already up to date.
 * If 503, the server is not ready — try again next launch.
 * Failures are non-fatal: the existing build (if any) keeps working.
 */
class BuildDownloader(private val context: Context) {

    /**
     * Lazy, so the server URL is resolved on first request rather than when the downloader is
     * constructed.
     */
    private val updateEndpoint: String by lazy { "${ServerConfig.baseUrl(context)}/api/build/update" }

    private var onProgress: ((bytesRead: Long, totalBytes: Long) -> Unit)? = null
    /**
     * Volatile because cancel() may run on a different thread from the one executing the request.
     */
    @Volatile private var activeCall: Call? = null
    @Volatile private var cancelled = false
    private val client = HttpClientHolder.client()

    fun setProgressListener(listener: ((Long, Long) -> Unit)?) {
        onProgress = listener
    }

    /**
     * The flag is set before aborting so a pending downloadFullBuildInBackground() call returns
     * false without starting; syncWithServer() never reads the flag.
     */
    fun cancel() {
        cancelled = true
        activeCall?.let {
            AppLog.info("[BuildDownloadTask] Cancelling active download")
            it.cancel()
            activeCall = null
        }
    }

    /**
     * Downloads the full build on the IO dispatcher unless the download was cancelled.
     */
    suspend fun downloadFullBuildInBackground(): Boolean = withContext(Dispatchers.IO) {
        // The flag is checked only once, before the request. A cancel during the download goes
        // through activeCall instead.
        !cancelled && downloadFullBuild()
    }

    /**
     * The download LoadingFragment runs: without a local build, the full build (GET) first; with
     * one, or when the GET fails, the POST sync with the stored bearer token.
     */
    suspend fun download(): Boolean {
        if (!hasLocalBuild() && downloadFullBuildInBackground()) return true
        if (cancelled) return false
        val token = RemoteConfig.getString("bearer_token", null).orEmpty()
        return withContext(Dispatchers.IO) { syncWithServer(token) }
    }

    /**
     * All three must hold: the stored flag, the directory, and its index.html. A directory left on
     * disk without the flag counts as no build.
     */
    fun hasLocalBuild(): Boolean {
        val buildAvailable = RemoteConfig.getBoolean("build_available", false)
        val buildDir = File(context.filesDir, BUILD_DIR_NAME)
        val hasIndexHtml = File(buildDir, "index.html").exists()
        return buildAvailable && buildDir.exists() && hasIndexHtml
    }

    /**
     * Sends the manifest of the local files to the update endpoint via POST and applies the returned zip.
     * @param token Bearer token for authentication.
     * @return true if the update was applied or the build is already up to date; false on 404;
     * otherwise whether a usable local build remains.
     */
    fun syncWithServer(token: String): Boolean {
        val buildDir = File(context.filesDir, BUILD_DIR_NAME)

        val hasLocal = hasLocalBuild()
        // With no local build the manifest is empty, even if stale files remain in the directory.
        val manifest: List<BuildManifest.Entry> = if (hasLocal && buildDir.exists() && buildDir.isDirectory) {
            val entries = ArrayList<BuildManifest.Entry>()
            buildDir.walkTopDown().filter { it.isFile }.forEach { file ->
                val relativePath = file.relativeTo(buildDir).path
                // A fresh digest per file keeps hashes independent; reading in 8 KB chunks keeps
                // memory flat for large files.
                val digest = MessageDigest.getInstance("MD5")
                val buffer = ByteArray(8192)
                FileInputStream(file).use { input ->
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        digest.update(buffer, 0, read)
                    }
                }
                // Lowercase hex, two digits per byte, so the 16-byte MD5 becomes 32 characters;
                // byte 0x0a becomes "0a".
                val md5 = digest.digest().joinToString("") { "%02x".format(it) }
                entries.add(BuildManifest.Entry(relativePath, file.length(), md5))
            }
            AppLog.info("[BuildManifestGenerator] Generated manifest with ${entries.size} files")
            entries
        } else emptyList()
        val locallyAvailableVersion = RemoteConfig.getString("build_version", null)

        val manifestJson = JSONObject().apply {
            put("files", JSONArray().apply {
                manifest.forEach { entry ->
                    put(JSONObject().apply {
                        put("path", entry.path)
                        put("size", entry.size)
                        put("md5", entry.md5)
                    })
                }
            })
            // Only send build_version when a local build exists
            put("build_version", if (hasLocal && !locallyAvailableVersion.isNullOrEmpty()) locallyAvailableVersion else JSONObject.NULL)
        }

        val requestBody = manifestJson.toString().toRequestBody("application/json".toMediaType())
        val requestBuilder = Request.Builder()
        requestBuilder.url(updateEndpoint)
        requestBuilder.header("User-Agent", UserAgentProvider.userAgent(context))
        requestBuilder.header("Authorization", "Bearer $token")
        requestBuilder.header("Accept", "application/zip")
        requestBuilder.method("POST", requestBody)
        val request = requestBuilder.build()

        AppLog.info("[BuildDownloadTask] Requesting update from $updateEndpoint (${manifest.size} files in manifest)")
        val call = client.newCall(request)
        // Stored so cancel() can abort it; cleared in finally whatever the outcome.
        activeCall = call

        try {
            // There is no catch here, so network exceptions propagate to the caller; only
            // activeCall is reset.
            val response = call.execute()

            when (response.code) {
                200 -> {
                    AppLog.info("[BuildDownloadTask] Update available, downloading zip...")
                    val success = saveAndApplyZip(response)
                    if (success) AppLog.info("[BuildDownloadTask] Update applied successfully")
                    else Log.e("WBK (WebBundleKit)", "[BuildDownloadTask] Update failed")
                    // A failed update still reports true while the previous build is usable.
                    return success || hasLocalBuild()
                }
                204 -> {
                    AppLog.info("[BuildDownloadTask] Already up to date (204)")
                    // The body is not read, so it is closed here to release the connection.
                    response.close()
                    return true
                }
                // Falls through to the final return false, even when a local build exists.
                404 -> {
                    AppLog.info("[BuildDownloadTask] No build available for this app (404)")
                    response.close()
                }
                503 -> {
                    AppLog.info("[BuildDownloadTask] Server not ready (503), will retry next launch")
                    response.close()
                    return hasLocalBuild()
                }
                else -> {
                    Log.w("WBK (WebBundleKit)", "[BuildDownloadTask] Unexpected response code: ${response.code}")
                    response.close()
                    return hasLocalBuild()
                }
            }

            return false
        } finally {
            activeCall = null
        }
    }

    /**
     * Downloads a full build zip from the server (GET endpoint) and applies it.
     * Uses the stored https URL if there is one, else the server's default location.
     * @return true if build was downloaded and applied, false on any error.
     */
    private fun downloadFullBuild(): Boolean {
        val buildLatestUrl = RemoteConfig.getString("build_latest_url", null)
        val serverDefaultBuildLatestUrl = "${ServerConfig.baseUrl(context)}/api/build/latest/${context.packageName}.zip"
        val trimmedUrl = buildLatestUrl?.trim().orEmpty()
        // Only a stored https URL is used. Null, blank or other schemes fall back to the server
        // default.
        val url = if (trimmedUrl.startsWith("https://")) trimmedUrl else serverDefaultBuildLatestUrl
        AppLog.info("[BuildDownloadTask] No local build, downloading full build from $url")

        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.header("User-Agent", UserAgentProvider.userAgent(context))
        requestBuilder.header("Accept", "application/zip")
        requestBuilder.method("GET", null)
        val request = requestBuilder.build()

        val call = client.newCall(request)
        activeCall = call

        // Unlike syncWithServer(), every exception is caught here and turned into false.
        return try {
            val response = call.execute()
            val responseCode = response.code
            val buildVersion = response.header("X-Build-Version")
            // The version header is required up front; saveAndApplyZip() would reject the response
            // without it anyway.
            if (responseCode == 200 && !buildVersion.isNullOrBlank()) {
                val success = saveAndApplyZip(response)
                if (!success) Log.w("WBK (WebBundleKit)", "[BuildDownloadTask] Full build could not be applied, falling back to POST")
                success
            } else {
                Log.w("WBK (WebBundleKit)", "[BuildDownloadTask] Full build GET gave ${response.code}, falling back to POST")
                response.close()
                false
            }
        } catch (e: Exception) {
            Log.w("WBK (WebBundleKit)", "[BuildDownloadTask] Full build GET failed, falling back to POST", e)
            false
        } finally {
            activeCall = null
        }
    }

    /**
     * Download the zip from the body of the response and applies it via ZipApplier. Returns true if successful, false on errors.
     * Parses the X-Delete-Files header and passes the listed files on to ZipApplier.
     * @param response HTTP response with a zip body.
     * @return true if successful, false on errors.
     */
    fun saveAndApplyZip(response: Response): Boolean {
        // The nanoTime suffix keeps temp names distinct across repeated or overlapping downloads.
        // It is deleted here only when an exception is thrown.
        val tempZip = File(context.filesDir, "build_update_${System.nanoTime()}.zip")
        try {
            val responseVersion = response.header("X-Build-Version").orEmpty()
            val deleteFilesHeader = response.header("X-Delete-Files").orEmpty()

            // Fail fast if missing version header.
            if (responseVersion.isEmpty()) {
                Log.e("WBK (WebBundleKit)", "[BuildDownloadTask] Missing X-Build-Version header")
                response.close()
                return false
            }

            // Parse deleted files array from the base64 header content.
            val parsedDeletedFiles = mutableListOf<String>()
            if (deleteFilesHeader.isNotEmpty()) {
                // A malformed header only drops deletions; the zip is still downloaded and
                // applied.
                try {
                    // The header is a base64-encoded JSON array of paths relative to the build
                    // directory, e.g. ["old.js"].
                    val decodedDeleteFiles = Base64.decode(deleteFilesHeader, Base64.DEFAULT).toString(Charsets.UTF_8)
                    val deleteArray = JSONArray(decodedDeleteFiles)
                    val buildDir = File(context.filesDir, BUILD_DIR_NAME).canonicalFile
                    for (i in 0 until deleteArray.length()) {
                        val path = deleteArray.getString(i)
                        // Entries resolving outside the build directory, such as "../x", are
                        // skipped individually; the rest are kept.
                        if (isInsideDir(buildDir, path)) {
                            parsedDeletedFiles.add(path)
                        } else {
                            Log.w("WBK (WebBundleKit)", "[BuildDownloadTask] Ignoring delete path outside build directory: $path")
                        }
                    }
                } catch (e: Exception) {
                    Log.w("WBK (WebBundleKit)", "[BuildDownloadTask] Failed to decode X-Delete-Files header: ${e.message}")
                }
            }

            // Get the actual zip data from the body.
            val body = response.body
            // -1 when the length is unknown; progress listeners then receive -1 as the total.
            val contentLength = body?.contentLength() ?: -1L
            AppLog.info("[BuildDownloadTask] Downloading update zip (content-length: ${if (contentLength > 0) "${contentLength / 1024}KB" else "unknown"})")
            if (body == null) {
                Log.e("WBK (WebBundleKit)", "[BuildDownloadTask] Response body is null")
                return false
            }

            // Download zip, stream the data from the body into the newly created temp zip file, and apply it.
            var totalBytesRead = 0L
            body.source().inputStream().use { source ->
                tempZip.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var lastProgressTime = System.currentTimeMillis()
                    while (true) {
                        val read = source.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        totalBytesRead += read

                        val now = System.currentTimeMillis()
                        // Throttled to at most once per second. The call after the loop always
                        // reports the final count, even for downloads under a second.
                        if (now - lastProgressTime >= 1000) {
                            // E.g. 512 KB read of a 2048 KB body gives 25%.
                            val percent = if (contentLength > 0) " (${totalBytesRead * 100 / contentLength}%)" else ""
                            AppLog.info("[BuildDownloadTask] Download progress: ${totalBytesRead / 1024}KB$percent")
                            onProgress?.invoke(totalBytesRead, contentLength)
                            lastProgressTime = now
                        }
                    }
                    onProgress?.invoke(totalBytesRead, contentLength)
                }
            }

            // Closed before applying so the connection is released during extraction.
            response.close()
            AppLog.info("[BuildDownloadTask] Update zip downloaded: ${tempZip.length() / 1024}KB, version: $responseVersion, ${parsedDeletedFiles.size} files to delete")

            // Apply the zip and the requested deletions.
            return ZipApplier(context).applyUpdate(tempZip, parsedDeletedFiles, responseVersion)
        } catch (e: Exception) {
            Log.e("WBK (WebBundleKit)", "[BuildDownloadTask] Error handling update response", e)
            tempZip.delete()
            return false
        }
    }

    /**
     * Canonicalisation can throw IOException; any failure counts as outside.
     */
    private fun isInsideDir(baseDir: File, relativePath: String): Boolean = try {
        val target = File(baseDir, relativePath).canonicalFile
        // The trailing separator stops a sibling like "offline_build_old" from matching, and
        // rejects the base directory itself. baseDir must already be canonical for the prefix test
        // to hold.
        target.path.startsWith(baseDir.path + File.separator)
    } catch (e: Exception) {
        false
    }

    companion object {
        private const val BUILD_DIR_NAME = "offline_build"
    }
}
