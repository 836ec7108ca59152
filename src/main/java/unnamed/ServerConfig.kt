package unnamed

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager

/**
 * The app's settings from the manifest's `com.zaldeno.core.*` meta-data, and the backend's base URL.
 */
object ServerConfig {
    private const val PREFIX = "com.zaldeno.core."

    /** A meta-data value as a string (booleans and numbers too), or null when it is absent. */
    @JvmStatic
    fun metaString(context: Context, key: String): String? {
        val meta = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return meta?.get(key)?.toString()
    }

    /** The backend's base URL, without a trailing slash. */
    @JvmStatic
    fun baseUrl(context: Context): String = metaString(context, PREFIX + "API_BASE_URL").orEmpty().trimEnd('/')
    @JvmStatic fun getBaseUrl(context: Context): String = baseUrl(context)

    /** The screen orientation for the app's activities (meta ORIENTATION: portrait, landscape or unspecified). */
    @JvmStatic
    fun orientation(context: Context): Int = when (metaString(context, PREFIX + "ORIENTATION")?.lowercase()) {
        "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /** The activity that hosts the web app (meta MAIN_ACTIVITY, else the manifest's launcher activity). */
    @JvmStatic
    fun mainActivityClass(context: Context): Class<out Activity> =
        activityClass(context, metaString(context, PREFIX + "MAIN_ACTIVITY"))
            ?: activityClass(context, context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className)
            ?: throw IllegalStateException("No main activity declared")

    /** The activity to start after a cold restart (meta RESTART_ACTIVITY), or null for the default. */
    @JvmStatic
    fun getRestartActivity(context: Context): Class<out Activity>? =
        activityClass(context, metaString(context, PREFIX + "RESTART_ACTIVITY"))

    @JvmStatic fun cloudProjectNumber(context: Context): Long? = metaString(context, PREFIX + "CLOUD_PROJECT_NUMBER")?.trim()?.toLongOrNull()
    @JvmStatic fun getAppMetricaKey(context: Context): String? = metaString(context, PREFIX + "APPMETRICA_KEY")

    /** The paywall SDK is in use when its API key is set. */
    @JvmStatic fun usesFenteno(context: Context): Boolean = !metaString(context, PREFIX + "FENTENO_API_KEY").isNullOrBlank()

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(context: Context, name: String?): Class<out Activity>? {
        if (name.isNullOrBlank()) return null
        val fullName = if (name.startsWith(".")) context.packageName + name else name
        return try {
            Class.forName(fullName) as Class<out Activity>
        } catch (e: ClassNotFoundException) {
            AppLog.warning("Activity class $fullName not found")
            null
        }
    }
}
