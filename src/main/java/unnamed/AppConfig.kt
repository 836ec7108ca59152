package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import java.util.Locale
import java.util.UUID

/**
 * The app's settings as its code asks for them: the web app's start URL, language, debug state,
 * consent and ads rules. They come from the manifest (ServerConfig) and the key store (RemoteConfig).
 */
object AppConfig {

    /** The web app's start URL: the downloaded offline build when there is one, else meta APP_URL. */
    @JvmStatic fun getAppUrl(context: Context): String {
        if (RemoteConfig.getBoolean("build_available", false) &&
            java.io.File(context.filesDir, "offline_build/index.html").exists()
        ) return "https://bas.offline/index.html"
        return ServerConfig.metaString(context, "com.zaldeno.core.APP_URL")?.takeIf { it.isNotBlank() } ?: "about:blank"
    }

    /** The device's language code, e.g. "en". */
    @JvmStatic fun language(context: Context): String = Locale.getDefault().language

    /** A debuggable build: WebView inspection, debug logging and no offline build download. */
    @JvmStatic fun isDebugBuild(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** Ads consent must be asked where the backend says the user is in the EU. */
    @JvmStatic fun requiresConsent(context: Context): Boolean = RemoteConfig.getBoolean("is_eu", false)

    /** A first launch is one before the device was registered with the backend. */
    @JvmStatic fun isFirstLaunch(context: Context): Boolean = !RemoteConfig.contains("bearer_token")

    /** Entitled (premium) users see no ads; an expired entitlement is none. */
    @JvmStatic fun shouldSkipAds(context: Context): Boolean = AppSession.isEntitled(context)

    /** Whether the app's own notification (id 1002) is taken away when the app comes back (meta CANCEL_NOTIFICATION_ON_RESUME). */
    @JvmStatic fun shouldCancelNotification(context: Context): Boolean =
        ServerConfig.metaString(context, "com.zaldeno.core.CANCEL_NOTIFICATION_ON_RESUME").let { it == "true" || it == "1" }

    /** A random id for this install, made once and kept. */
    @JvmStatic fun getDeviceUuid(context: Context): String =
        RemoteConfig.getString("device_uuid") ?: UUID.randomUUID().toString().also { RemoteConfig.putString("device_uuid", it) }

    /** The prefix of ids the app makes for its events: its package name. */
    @JvmStatic fun getAppPrefix(context: Context): String = context.packageName

    @JvmStatic fun getAppIcon(context: Context): Drawable? =
        try { context.packageManager.getApplicationIcon(context.applicationInfo) } catch (e: Exception) { null }
}
