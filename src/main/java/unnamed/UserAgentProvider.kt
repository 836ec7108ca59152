package unnamed

import android.content.Context
import android.os.Build

/**
 * The User-Agent the app sends to its backend and sets on its WebView: the platform's agent plus
 * `<package>/<version>`.
 */
object UserAgentProvider {
    @JvmStatic
    fun userAgent(context: Context): String {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        } ?: "0"
        val platform = System.getProperty("http.agent")
            ?: "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
        return "$platform ${context.packageName}/$version"
    }
}
