package unnamed

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Purchase events that could not be sent, kept in SharedPreferences until PurchaseEventSender
 * delivers them. A first failure is due at PurchaseEventRetryWorker's next run (15 minutes on);
 * each further failure puts the next try another RETRY_STEP_MS out.
 */
object RetryQueue {
    private const val PREFS_NAME = "purchase_event_retry_queue"
    private const val KEY_QUEUE = "events"
    private const val RETRY_STEP_MS = 15L * 60 * 1000
    private val lock = Any()

    data class Entry(val id: String, val value: Double, val occurredAt: Long, val attempts: Int, val nextRetryAt: Long)

    fun getPending(context: Context): List<Entry> = read(context)

    fun getReadyForRetry(context: Context): List<Entry> {
        val now = System.currentTimeMillis()
        return read(context).filter { it.nextRetryAt <= now }
    }

    /** Counts a failed send: adds the entry or pushes its next try back. */
    fun recordFailure(context: Context, entry: Entry) = synchronized(lock) {
        val attempts = entry.attempts + 1
        val updated = entry.copy(attempts = attempts, nextRetryAt = System.currentTimeMillis() + (attempts - 1) * RETRY_STEP_MS)
        write(context, read(context).filterNot { it.id == entry.id } + updated)
    }

    fun remove(context: Context, id: String) = synchronized(lock) {
        write(context, read(context).filterNot { it.id == id })
    }

    private fun read(context: Context): List<Entry> {
        val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_QUEUE, "[]") ?: "[]"
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { array.getJSONObject(it) }.map {
                Entry(it.getString("id"), it.getDouble("value"), it.getLong("occurred_at"), it.getInt("attempts"), it.getLong("next_retry_at"))
            }
        } catch (e: Exception) {
            AppLog.error("Purchase event retry queue unreadable", e)
            emptyList()
        }
    }

    private fun write(context: Context, entries: List<Entry>) {
        val array = JSONArray()
        entries.forEach {
            array.put(JSONObject().put("id", it.id).put("value", it.value).put("occurred_at", it.occurredAt)
                .put("attempts", it.attempts).put("next_retry_at", it.nextRetryAt))
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_QUEUE, array.toString()).commit()
    }
}
