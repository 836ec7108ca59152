package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * The entitlement check run on resume ("CheckEntitlementTask"): GET /api/is_entitled/<package>
 * with the bearer token, the same request UserRegistrar falls back to. A check within
 * CHECK_INTERVAL_MS of the last one (registration counts) is skipped and succeeds with no status.
 * A fresh answer is stored like the registration's: is_entitled, entitled_valid_until and
 * last_entitlement_check.
 */
class EntitlementChecker(private val context: Context) {

    data class Status(val entitled: Boolean, val validUntil: String?)

    suspend fun checkEntitlement(): Result<Status?> = withContext(Dispatchers.IO) {
        runCatching {
            val token = RemoteConfig.getString("bearer_token", "")
            if (token.isNullOrEmpty()) throw IllegalStateException("No bearer token")
            val now = System.currentTimeMillis()
            if (now - RemoteConfig.getLong("last_entitlement_check", 0L) < CHECK_INTERVAL_MS) return@runCatching null

            val request = Request.Builder()
                .url("${ServerConfig.baseUrl(context)}/api/is_entitled/${context.packageName}")
                .header("User-Agent", UserAgentProvider.userAgent(context))
                .header("Accept", "application/json")
                .header("Authorization", "Bearer $token")
                .build()
            val body = HttpClientHolder.client().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("Entitlement check returned ${response.code}")
                JSONObject(response.body?.string().orEmpty())
            }
            if (body.optString("status") != "ok") throw IllegalStateException("Entitlement check status ${body.optString("status")}")
            val status = Status(body.optBoolean("entitled", false), body.optString("valid_until").takeIf { !body.isNull("valid_until") && it.isNotEmpty() })
            RemoteConfig.putBoolean("is_entitled", status.entitled)
            if (status.validUntil != null) RemoteConfig.putString("entitled_valid_until", status.validUntil)
            else RemoteConfig.remove("entitled_valid_until")
            RemoteConfig.putLong(now, "last_entitlement_check")
            status
        }
    }

    companion object {
        /** "first entitlement check will happen in 30 minutes" after registration. */
        const val CHECK_INTERVAL_MS = 30L * 60 * 1000
    }
}
