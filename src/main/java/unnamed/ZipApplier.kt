package unnamed

import android.content.Context
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Applies a downloaded build zip to filesDir/offline_build: removes the listed files, unpacks the
 * zip over the build (entries that would land outside it are skipped), records build_version and
 * build_available, and deletes the zip. Returns false, leaving the flags as they were, on an error
 * or when no index.html is left.
 */
class ZipApplier(private val context: Context) {

    fun applyUpdate(zip: File, deletedFiles: List<String>, version: String): Boolean {
        val buildDir = File(context.filesDir, BUILD_DIR_NAME)
        return try {
            buildDir.mkdirs()
            val base = buildDir.canonicalFile
            deletedFiles.forEach { File(base, it).delete() }
            ZipInputStream(zip.inputStream().buffered()).use { input ->
                while (true) {
                    val entry = input.nextEntry ?: break
                    val target = File(base, entry.name).canonicalFile
                    if (!target.path.startsWith(base.path + File.separator)) {
                        AppLog.warning("[ZipApplier] Skipping zip entry outside the build: ${entry.name}")
                        continue
                    }
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        target.outputStream().use { input.copyTo(it) }
                    }
                }
            }
            val complete = File(base, "index.html").exists()
            if (complete) {
                RemoteConfig.putString("build_version", version)
                RemoteConfig.putBoolean("build_available", true)
            }
            complete
        } catch (e: Exception) {
            AppLog.error("[ZipApplier] Could not apply build $version", e)
            false
        } finally {
            zip.delete()
        }
    }

    companion object {
        private const val BUILD_DIR_NAME = "offline_build"
    }
}
