package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * POSTs a subscription purchase to the backend (/api/subscriptions) with the bearer token. The
 * answer maps as the backend's subscription replies do: 2xx succeeds; 401 fails with
 * "not_registered", 422 with "rejected", anything else (or no connection) with "server_error".
 */
class SubscriptionTask(private val context: Context) {

    suspend fun post(body: JSONObject): Result<Unit> = withContext(Dispatchers.IO) {
        val token = RemoteConfig.getString("bearer_token", "")
        if (token.isNullOrEmpty()) return@withContext Result.failure(Exception("not_registered"))
        val request = Request.Builder()
            .url("${ServerConfig.baseUrl(context)}/api/subscriptions")
            .header("User-Agent", UserAgentProvider.userAgent(context))
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val code = try {
            HttpClientHolder.client().newCall(request).execute().use { it.code }
        } catch (e: java.io.IOException) {
            AppLog.warning("[NativeBilling] Purchase POST failed: ${e.message}")
            0
        }
        when (code) {
            in 200..299 -> Result.success(Unit)
            401 -> Result.failure(Exception("not_registered"))
            422 -> Result.failure(Exception("rejected"))
            else -> Result.failure(Exception("server_error"))
        }
    }

    /**
     * The first POST of a purchase: one that fails for any reason but a rejection is queued in
     * PurchasePostQueue, which SubscriptionPostRetryWorker retries.
     */
    suspend fun postOrQueue(purchaseToken: String, body: JSONObject): Result<Unit> =
        post(body).onFailure {
            if (it.message != "rejected") PurchasePostQueue.enqueue(context, purchaseToken, body.toString())
        }

    /** Reads the subscription of a backend reply (ContextReducer case 18): the purchase it stands for. */
    object Parser {
        @JvmStatic fun parse(subscription: JSONObject): JSONObject = JSONObject()
            .put("product_id", subscription.getString("product_id"))
            .put("purchase_token", subscription.getString("purchase_token"))
    }
}
