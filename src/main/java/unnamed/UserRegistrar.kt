/*
 * Registers the app's user with the backend and stores what the server returns. buildParams,
 * buildUserUrl and buildPostRequest together produce the registration POST, and
 * handleRegisterResponse consumes its response. That method parses the body, writes each field
 * into RemoteConfig, and falls back to a separate request to the is_entitled endpoint when the
 * reply has no entitled key. It may also launch an integrity check and a purchased event on the
 * scope it is given. registerAsync hands the whole job to RegisterJob on the IO dispatcher.
 */
package unnamed

import android.content.Context
import android.os.Build
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.StartupParamsCallback
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Handles user registration with the backend server. Manages bearer token storage and entitlement
 * verification.
 */
class UserRegistrar(internal val context: Context) {

    internal val client: OkHttpClient = HttpClientHolder.client()

    internal val maxRetries: Int = 3

    /**
     * Both query parameters are fixed: arpu is always 1, and entitlement is this app's own package
     * name.
     */
    internal fun buildUserUrl() =
        "${ServerConfig.getBaseUrl(context)}/api/users?arpu=1&entitlement=${context.packageName}"

    /**
     * Returns null at once when no AppMetrica key is configured; otherwise suspends until
     * AppMetrica answers the startup-params request for the device ID hash.
     */
    internal suspend fun fetchAppMetricaDeviceId(): String? {
        if (ServerConfig.getAppMetricaKey(context).isNullOrEmpty()) return null

        return suspendCancellableCoroutine { continuation ->
            AppMetrica.requestStartupParams(
                context,
                object : StartupParamsCallback {
                    // The success and error callbacks both resume with whatever hash the result
                    // carries, so an unavailable hash reaches the caller as null, never as an
                    // exception.
                    override fun onReceive(result: StartupParamsCallback.Result?) {
                        continuation.resume(result?.deviceIdHash)
                    }

                    override fun onRequestError(
                        reason: StartupParamsCallback.Reason,
                        result: StartupParamsCallback.Result?,
                    ) {
                        continuation.resume(result?.deviceIdHash)
                    }
                },
                listOf("appmetrica_device_id_hash"),
            )
        }
    }


    /**
     * Returns true only when response.q holds and the body has status "ok" and entitled true; any
     * other code or body gives false.
     */
    private fun isEntitledResponse(response: Response): Boolean {
        val body = response.body?.string()
        logInfoWithParams("Entitlement check response", mapOf("code" to response.code, "body" to body))
        if (response.isSuccessful) {
            val reply = JsonParser.parseString(body).asJsonObject
            if (reply.get("status").asString == "ok" && reply.get("entitled").asBoolean) {
                return true
            }
        }
        return false
    }

    /**
     * Returns false and stores nothing when response.q does not hold; otherwise it writes the
     * fields and returns true. A missing string field is stored as an empty string, so a value
     * from an earlier registration is overwritten rather than kept, while is_eu and
     * native_products are written only when present.
     */
    internal fun handleRegisterResponse(response: Response, scope: CoroutineScope): Boolean {
        val body = response.body?.string()
        logInfoWithParams("Received response", mapOf("code" to response.code, "body" to body))
        if (!response.isSuccessful) {
            return false
        }
        val reply = JsonParser.parseString(body).asJsonObject


        // Store bearer token
        RemoteConfig.putString("bearer_token", reply.get("bearer_token")?.asString ?: "")

        // Store user ID, billing mode, and nickname
        RemoteConfig.putString("user_id", reply.get("user_id")?.asString ?: "")
        // Only "native" survives; "web", a JSON null or a missing key all give "fenteno". Stored as
        // the Boolean "native billing" that the start-up reads.
        val billingMode = reply.get("billing_mode")?.takeIf { it !is JsonNull }?.asString?.takeIf { it == "native" } ?: "fenteno"
        RemoteConfig.putBoolean("billing_mode", billingMode == "native")
        RemoteConfig.putString("nickname", reply.get("nickname")?.asString ?: "")

        // Store country and EU eligibility from server response
        RemoteConfig.putString("country", reply.get("country")?.asString ?: "")
        reply.get("is_eu")?.let { RemoteConfig.putBoolean("is_eu", it.asBoolean) }
        // Store arpu value (defaults to 1.0)
        RemoteConfig.putDouble("arpu", reply.get("arpu")?.asDouble ?: 1.0)

        // A missing key gives false, the same as a present key whose value reads false.
        val buildPackageStatusExists = reply.has("build_package_enabled")
        val buildPackage = if (buildPackageStatusExists) reply.get("build_package_enabled")?.asBoolean ?: false else false
        RemoteConfig.putBoolean("build_package_enabled", buildPackage)
        AppLog.info("Stored build_package_enabled: $buildPackage")

        val buildLatestUrl = reply.get("build_latest_url")?.takeIf { it !is JsonNull }?.asString ?: ""
        RemoteConfig.putString("build_latest_url", buildLatestUrl)

        // Stored in string form only when the value is a JSON array; any other value leaves an earlier
        // native_products untouched.
        reply.get("native_products")?.let { el ->
            if (el is JsonArray) RemoteConfig.putString("native_products", el.toString())
        }
        // Store entitlement status - check if present in response, otherwise check via
        // separate endpoint
        val isEntitledInResponse = reply.has("entitled")
        // The reply's own entitled field wins when the key exists. Otherwise a blocking call to
        // the is_entitled endpoint decides, and any exception counts as not entitled. That request
        // reads the bearer token stored above, so the token write must come first.
        val isEntitled = reply.get("entitled")?.takeIf { isEntitledInResponse }?.asBoolean
                ?: try { client.newCall(buildEntitlementRequest()).execute().use { isEntitledResponse(it) } } catch (ex: Exception) { logError("Error checking entitlement", ex); false }
        // Read before is_entitled is overwritten below, so it reflects the state from before this
        // response; the purchased-event branch relies on that.
        val alreadyEntitled = RemoteConfig.getBoolean("is_entitled", false)
        // EntitlementOverride may change the value, so the stored status can differ from the
        // server's; the expiry step below checks for that.
        val storedEntitled = EntitlementOverride.resolve(isEntitled)
        RemoteConfig.putBoolean("is_entitled", storedEntitled)

        // Store entitlement expiry date if present and the stored status matches the server's
        val hasLastValidUntil = reply.has("valid_until")
        // The expiry is kept only when the server's value was stored unchanged; for example, a
        // server false overridden to true removes entitled_valid_until.
        val isStatusUnchanged = storedEntitled == isEntitled
        // A JSON null removes the expiry and any other value is stored as its string. A missing
        // key or an overridden status falls through to the run block, which also removes it.
        reply.get("valid_until")?.takeIf { hasLastValidUntil && isStatusUnchanged }?.let {
            if (it is JsonNull) {
                RemoteConfig.remove("entitled_valid_until")
                AppLog.info("Removed entitlement expiry (unlimited access)")
            } else {
                val validUntil = it.asString
                RemoteConfig.putString("entitled_valid_until", validUntil)
                AppLog.info("Stored entitlement valid until: $validUntil")
            }
        } ?: run {
            RemoteConfig.remove("entitled_valid_until")
            AppLog.info("No valid_until field, unlimited access")
        }

        // Mark registration time so the first entitlement check is deferred
        RemoteConfig.putLong(System.currentTimeMillis(), "registration_time")
        RemoteConfig.putLong(System.currentTimeMillis(), "last_entitlement_check")
        AppLog.info("Marked registration time - first entitlement check will happen in 30 minutes")

        // Only an explicit true starts the check. It runs on the caller's scope, so this method
        // returns without waiting for it.
        val integrityRequired = reply.get("integrity_required")?.takeIf { it !is JsonNull }?.asBoolean ?: false
        if (integrityRequired) {
            scope.launch { ApiRequestClient(context).fetchToken() }
        }

        // The purchased event fires only while triggered_purchased_event is unset.
        // meta_start_trial_settled is set only when this response turned the user entitled, that
        // is, stored false before and true now.
        if (isEntitled && !RemoteConfig.getBoolean("triggered_purchased_event", false)) {
            if (!alreadyEntitled) {
                RemoteConfig.putBoolean("meta_start_trial_settled", true)
            }
            PurchaseEventSender(context, FirebaseAnalytics.getInstance(context)).logPurchasedEvent(scope)
        }
        return true
    }

    /** Coroutine-friendly wrapper that runs the registration job on a background dispatcher. */
    suspend fun registerAsync(lifecycleOwner: androidx.lifecycle.LifecycleOwner) = withContext(Dispatchers.IO) { RegisterJob.run(this@UserRegistrar, lifecycleOwner) }

    /**
     * Reads the bearer token that handleRegisterResponse stores, so it must run after that write.
     * The log shows the token as *** unless it is empty.
     */
    private fun buildEntitlementRequest(): Request {
        val token = RemoteConfig.getString("bearer_token", "")
        val requestUrl = "${ServerConfig.getBaseUrl(context)}/api/is_entitled/${context.packageName}"
        logInfoWithParams("Checking user entitlement", mapOf("url" to requestUrl, "token" to if (token.isNullOrEmpty()) token else "***"))
        val builder = Request.Builder()
        builder.url(requestUrl)
        builder.header("User-Agent", UserAgentProvider.userAgent(context))
        builder.addHeader("Accept", "application/json")
        builder.addHeader("Authorization", "Bearer $token")
        return builder.build()
    }

    /**
     * Returns an insertion-ordered map, so form fields are sent in this order. Optional entries
     * appear only when given: meta_anon_id and advertising_id when non-empty, ads_consent as "1"
     * or "0" when non-null, and native_billing "1" when ServerConfig reports no Fenteno use.
     */
    internal fun buildParams(
        uuid: String,
        installReferrer: String,
        firebaseToken: String,
        firebasePseudoUserId: String,
        appMetricaDeviceId: String,
        securityCheckPassed: Boolean,
        metaAnonId: String?,
        adsConsent: Boolean?,
        advertisingId: String? = null
    ): LinkedHashMap<String, String> {
        // Country comes from ConsentManager and falls back to the default locale's country;
        // security_check_passed is encoded as "1" or "0".
        val params = linkedMapOf(
            "platform" to "android",
            "model" to Build.MODEL,
            "manufacturer" to Build.MANUFACTURER,
            "os_version" to Build.VERSION.RELEASE,
            "uuid" to uuid,
            "os" to "android",
            "referrer" to installReferrer,
            "package_name" to context.packageName,
            "version_name" to (context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""),
            "country" to (ConsentManager.getCountry(context) ?: Locale.getDefault().country),
            "firebase_token" to firebaseToken,
            "firebase_pseudo_user_id" to firebasePseudoUserId,
            "appmetrica_device_id" to appMetricaDeviceId,
            "security_check_passed" to if (securityCheckPassed) "1" else "0",
        )
        if (!metaAnonId.isNullOrEmpty()) params["meta_anon_id"] = metaAnonId
        if (adsConsent != null) params["ads_consent"] = if (adsConsent) "1" else "0"
        if (!advertisingId.isNullOrEmpty()) params["advertising_id"] = advertisingId
        if (!ServerConfig.usesFenteno(context)) params["native_billing"] = "1"
        return params
    }

    /**
     * Adds each parameter as a form field in the map's iteration order, then builds a POST request
     * that carries the User-Agent header.
     */
    internal fun buildPostRequest(requestUrl: String, params: LinkedHashMap<String, String>): Request {
        val formBuilder = FormBody.Builder()
        params.forEach { (key, value) -> formBuilder.add(key, value) }
        val builder = Request.Builder()
        builder.url(requestUrl)
        builder.header("User-Agent", UserAgentProvider.userAgent(context))
        builder.method("POST", formBuilder.build())
        return builder.build()
    }

    companion object {

        internal fun logInfo(operation: String) = logInfoWithParams(operation, null)

        /**
         * All registration logging goes through here at debug level with a [register] prefix; when
         * params are given, the map's toString is appended.
         */
        private fun logInfoWithParams(operation: String, params: Map<String, Any?>?) {
            AppLog.debug("[register] $operation${if (params != null) ": $params" else ""}")
        }

        private fun logError(operation: String, ex: Exception) {
            AppLog.error("[register] $operation", ex)
        }
    }
}
