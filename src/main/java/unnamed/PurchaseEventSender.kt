/*
 * Sends one purchase event to the backend and records the outcome. logPurchasedEvent makes a fresh
 * entry with a random id, the stored ARPU (1.0 when none is stored) and zero attempts, then send
 * posts it. A delivery removes the entry from RetryQueue, sets the triggered_purchased_event flag
 * and logs the purchase to analytics. A failure counts an attempt in RetryQueue and schedules the
 * retry worker, and the entry keeps its id there, so a later send of it posts the same id.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.zaldeno.core.workers.PurchaseEventRetryWorker
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The "purchased" event: sent to the backend's
 * /api/events as a `purchase` event with the user's ARPU as its value, and logged to Firebase once
 * delivered. A send that fails goes to RetryQueue and PurchaseEventRetryWorker tries it again.
 */
class PurchaseEventSender(private val context: Context, private val analytics: FirebaseAnalytics) {

    /** Sends a new purchased event, valued at the stored ARPU. */
    fun logPurchasedEvent(scope: CoroutineScope): Job = send(
        scope,
        RetryQueue.Entry(UUID.randomUUID().toString(), RemoteConfig.getDouble("arpu", 1.0), System.currentTimeMillis(), 0, 0L),
    )

    /**
     * Only the POST runs on IO. The queue and flag updates and the analytics log run on the
     * scope's own dispatcher after it returns.
     */
    fun send(scope: CoroutineScope, entry: RetryQueue.Entry): Job = scope.launch {
        val delivered = withContext(Dispatchers.IO) { post(entry) }
        if (delivered) {
            RetryQueue.remove(context, entry.id)
            RemoteConfig.putBoolean("triggered_purchased_event", true)
            analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, Bundle().apply { putDouble(FirebaseAnalytics.Param.VALUE, entry.value) })
        } else {
            // recordFailure replaces any entry with the same id, so a failed retry of a queued
            // event does not add a duplicate.
            RetryQueue.recordFailure(context, entry)
            PurchaseEventRetryWorker.scheduleRetry(context)
        }
    }

    private fun post(entry: RetryQueue.Entry): Boolean {
        val token = RemoteConfig.getString("bearer_token", "")
        // With no stored token nothing is sent, and the event counts as a failed attempt to be
        // tried later.
        if (token.isNullOrEmpty()) return false
        val event = JSONObject().put("id", entry.id).put("name", "purchase").put("occurred_at", entry.occurredAt)
            .put("params", JSONObject().put("value", entry.value))
        // sent_at is the time of this post, while occurred_at keeps the entry's original time
        // across retries.
        val body = JSONObject().put("sent_at", System.currentTimeMillis()).put("events", JSONArray().put(event))
        val request = Request.Builder()
            .url("${ServerConfig.baseUrl(context)}/api/events")
            .header("User-Agent", UserAgentProvider.userAgent(context))
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        return try {
            // Any non-2xx reply counts as undelivered, and use closes the response in both cases.
            HttpClientHolder.client().newCall(request).execute().use { it.isSuccessful }
        } catch (e: java.io.IOException) {
            AppLog.warning("Purchase event not sent: ${e.message}")
            false
        }
    }
}
