package unnamed

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The user's session state as the app's code asks for it. */
object AppSession {

    /**
     * Entitled now: the stored entitlement, unless its entitled_valid_until (ISO-8601, UTC) has
     * passed. An expiry that can't be read leaves the stored value.
     */
    @JvmStatic
    fun isEntitled(context: Context): Boolean {
        if (!RemoteConfig.getBoolean("is_entitled", false)) return false
        val validUntil = RemoteConfig.getString("entitled_valid_until") ?: return true
        val expiry = try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                .parse(validUntil.take(19))
        } catch (e: Exception) {
            null
        } ?: return true
        return expiry.time > System.currentTimeMillis()
    }

    @JvmStatic fun isConsentRequired(context: Context): Boolean = AppConfig.requiresConsent(context)
    @JvmStatic fun getDeviceUuid(context: Context): String = AppConfig.getDeviceUuid(context)
}
