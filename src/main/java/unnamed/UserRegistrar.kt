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
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.StartupParamsCallback
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Handles user registration with the backend server. Manages bearer token storage and entitlement
 * verification.
 */
class UserRegistrar(internal val context: Context) {

    internal val client: q86 = HttpClientFactory.getClient()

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
    private fun isEntitledResponse(response: nn7): Boolean {
        val body = response.g?.c()
        logInfoWithParams("Entitlement check response", mapOf("code" to response.d, "body" to body))
        if (response.q) {
            val reply = pk4.b(body).m()
            if (reply.t("status").n() == "ok" && reply.t("entitled").a()) {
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
    internal fun handleRegisterResponse(response: nn7, scope: CoroutineScope): Boolean {
        val body = response.g?.c()
        logInfoWithParams("Received response", mapOf("code" to response.d, "body" to body))
        if (!response.q) {
            return false
        }
        val reply = pk4.b(body).m()


        // Store bearer token
        RemoteConfig.putString("bearer_token", reply.t("bearer_token")?.n() ?: "")

        // Store user ID, billing mode, and nickname
        RemoteConfig.putString("user_id", reply.t("user_id")?.n() ?: "")
        // Only "native" survives; "web", a jk4 value or a missing key all give "fenteno".
        val billingMode = reply.t("billing_mode")?.takeIf { it !is jk4 }?.n()?.takeIf { it == "native" } ?: "fenteno"
        RemoteConfig.putString("billing_mode", billingMode)
        RemoteConfig.putString("nickname", reply.t("nickname")?.n() ?: "")

        // Store country and EU eligibility from server response
        RemoteConfig.putString("country", reply.t("country")?.n() ?: "")
        reply.t("is_eu")?.let { RemoteConfig.putBoolean("is_eu", it.a()) }
        // Store arpu value (defaults to 1.0)
        RemoteConfig.putDouble("arpu", reply.t("arpu")?.j() ?: 1.0)

        // A missing key gives false, the same as a present key whose value reads false.
        val buildPackageStatusExists = reply.a.containsKey("build_package_enabled")
        val buildPackage = if (buildPackageStatusExists) reply.t("build_package_enabled")?.a() ?: false else false
        RemoteConfig.putBoolean("build_package_enabled", buildPackage)
        AppLog.info("Stored build_package_enabled: $buildPackage")

        val buildLatestUrl = reply.t("build_latest_url")?.takeIf { it !is jk4 }?.n() ?: ""
        RemoteConfig.putString("build_latest_url", buildLatestUrl)

        // Stored in string form only when the value is a ri4; any other value leaves an earlier
        // native_products untouched.
        reply.t("native_products")?.let { el ->
            if (el is ri4) RemoteConfig.putString("native_products", el.toString())
        }
        // Store entitlement status - check if present in response, otherwise check via
        // separate endpoint
        val isEntitledInResponse = reply.a.containsKey("entitled")
        // The reply's own entitled field wins when the key exists. Otherwise a blocking call to
        // the is_entitled endpoint decides, and any exception counts as not entitled. That request
        // reads the bearer token stored above, so the token write must come first.
        val isEntitled = reply.t("entitled")?.takeIf { isEntitledInResponse }?.a()
                ?: try { isEntitledResponse(ge7(client, buildEntitlementRequest()).execute()) } catch (ex: Exception) { logError("Error checking entitlement", ex); false }
        // Read before is_entitled is overwritten below, so it reflects the state from before this
        // response; the purchased-event branch relies on that.
        val alreadyEntitled = RemoteConfig.getBoolean("is_entitled", false)
        // EntitlementOverride may change the value, so the stored status can differ from the
        // server's; the expiry step below checks for that.
        val storedEntitled = EntitlementOverride.resolve(isEntitled)
        RemoteConfig.putBoolean("is_entitled", storedEntitled)

        // Store entitlement expiry date if present and the stored status matches the server's
        val hasLastValidUntil = reply.a.containsKey("valid_until")
        // The expiry is kept only when the server's value was stored unchanged; for example, a
        // server false overridden to true removes entitled_valid_until.
        val isStatusUnchanged = storedEntitled == isEntitled
        // A jk4 value removes the expiry and any other value is stored as its string. A missing
        // key or an overridden status falls through to the run block, which also removes it.
        reply.t("valid_until")?.takeIf { hasLastValidUntil && isStatusUnchanged }?.let {
            if (it is jk4) {
                RemoteConfig.remove("entitled_valid_until")
                AppLog.info("Removed entitlement expiry (unlimited access)")
            } else {
                val validUntil = it.n()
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
        val integrityRequired = reply.t("integrity_required")?.takeIf { it !is jk4 }?.a() ?: false
        if (integrityRequired) {
            scope.launch { IntegrityCheck.run(this@UserRegistrar) }
        }

        // The purchased event fires only while triggered_purchased_event is unset.
        // meta_start_trial_settled is set only when this response turned the user entitled, that
        // is, stored false before and true now.
        if (isEntitled && !RemoteConfig.getBoolean("triggered_purchased_event", false)) {
            if (!alreadyEntitled) {
                RemoteConfig.putBoolean("meta_start_trial_settled", true)
            }
            FirebaseEventLogger(context, FirebaseAnalytics.getInstance(context)).logPurchasedEvent(scope)
        }
        return true
    }

    /** Coroutine-friendly wrapper that runs the registration job on a background dispatcher. */
    suspend fun registerAsync(lifecycleOwner: androidx.lifecycle.o) = withContext(Dispatchers.IO) { RegisterJob.run(this@UserRegistrar, lifecycleOwner) }

    /**
     * Reads the bearer token that handleRegisterResponse stores, so it must run after that write.
     * The log shows the token as *** unless it is empty.
     */
    private fun buildEntitlementRequest(): qk7 {
        val token = RemoteConfig.getString("bearer_token", "")
        val requestUrl = "${ServerConfig.getBaseUrl(context)}/api/is_entitled/${context.packageName}"
        logInfoWithParams("Checking user entitlement", mapOf("url" to requestUrl, "token" to if (token.isNullOrEmpty()) token else "***"))
        val builder = qk7.a()
        builder.d(requestUrl)
        builder.b("User-Agent", UserAgent.buildUserAgent(context))
        builder.a("Accept", "application/json")
        builder.a("Authorization", "Bearer $token")
        return qk7(builder)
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
    internal fun buildPostRequest(requestUrl: String, params: LinkedHashMap<String, String>): qk7 {
        val formBuilder = eh3.a()
        params.forEach { (key, value) -> formBuilder.a(key, value) }
        val builder = qk7.a()
        builder.d(requestUrl)
        builder.b("User-Agent", UserAgent.buildUserAgent(context))
        builder.c("POST", eh3(formBuilder.a, formBuilder.b))
        return qk7(builder)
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
