/*
 * Keeps a list of pending purchase POSTs in SharedPreferences as one JSON string, with one entry
 * per purchase token, and tracks when each should be retried. enqueue puts a token's entry at the
 * front with a 30 s delay and schedules the retry worker. getDueItems and getNextRetryDelay read
 * that schedule, and recordRetryFailure and removeItem update an entry after an attempt. Every
 * read-modify-write holds one in-process lock, so concurrent callers do not overwrite each other's
 * changes.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldeno.core.workers.SubscriptionPostRetryWorker
import java.lang.reflect.Type

object PurchasePostQueue {
    private const val PREFS_NAME = "subscription_post_queue"
    private const val KEY_QUEUE = "queued_posts"

    // Delay before the next attempt, indexed by the number of failed attempts
    private val retryDelays = longArrayOf(
        30_000L,     // 30s
        60_000L,     // 1m
        120_000L,    // 2m
        300_000L,    // 5m
        600_000L,    // 10m
        1_800_000L,  // 30m
        3_600_000L,  // 1h
        10_800_000L, // 3h
        21_600_000L, // 6h
        43_200_000L  // 12h
    )
    /**
     * A new entry starts at retryCount 0 and the failure that would take it to 10 is where it gets
     * dropped, so only retryDelays indexes 0 to 9 are ever used.
     */
    private const val MAX_RETRY_COUNT = 10
    // Upper bound on the number of queued posts
    private const val MAX_QUEUE_SIZE = 20

    private val gson = Gson()
    /**
     * Only the mutating methods take this lock; readQueue and saveQueue do not, so plain reads see
     * a snapshot.
     */
    private val lock = Any()

    fun readQueue(context: Context): List<QueuedSubscriptionPost> {
        return try {
            val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_QUEUE, "[]") ?: "[]"
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // QueuedSubscriptionPost objects instead of maps.
            val type: Type = object : TypeToken<List<QueuedSubscriptionPost>>() {}.type
            // Gson returns null for empty or literal null JSON, hence the fallback; malformed JSON
            // throws and is caught below, so a corrupt value reads as an empty queue.
            gson.fromJson<List<QueuedSubscriptionPost>>(json, type)
                ?: emptyList()
        } catch (e: Exception) {
            Log.e("ACME (AcmeWorks)", "[NativeBilling] Failed to read the purchase POST queue", e)
            emptyList()
        }
    }

    fun enqueue(context: Context, purchaseToken: String, body: String) {
        synchronized(lock) {
            // Dropping the same token first means enqueueing again replaces the old entry and
            // resets its retry count. takeLast keeps at most 19 entries from the end of the stored
            // list; for example, with 20 stored, the first one is dropped, so the new total is 20.
            val current = readQueue(context)
                .filterNot { it.purchaseToken == purchaseToken }
                .takeLast(MAX_QUEUE_SIZE - 1)
            val updated = mutableListOf(
                QueuedSubscriptionPost(
                    purchaseToken = purchaseToken,
                    body = body,
                    retryCount = 0,
                    nextRetryTime = System.currentTimeMillis() + retryDelays[0]
                )
            )
            updated.addAll(current)
            saveQueue(context, updated)
        }
        AppLog.debug("[NativeBilling] Purchase POST queued for retry")
        // Runs outside the lock and uses the same 30 s delay as the new entry's nextRetryTime.
        SubscriptionPostRetryWorker.schedule(context, retryDelays[0])
    }

    // Counts a failed attempt of the queued post: drops it after MAX_RETRY_COUNT attempts, otherwise reschedules it
    fun recordRetryFailure(context: Context, queued: QueuedSubscriptionPost) {
        synchronized(lock) {
            val updated = readQueue(context).toMutableList()
            val index = updated.indexOfFirst { it.purchaseToken == queued.purchaseToken }
            if (index == -1) return
            val nextRetryCount = updated[index].retryCount + 1
            // Example: an entry at retryCount 9 fails again, nextRetryCount becomes 10, and the
            // entry is removed.
            if (nextRetryCount >= MAX_RETRY_COUNT) {
                Log.w("ACME (AcmeWorks)", "[NativeBilling] Giving up purchase POST after $nextRetryCount attempts")
                updated.removeAt(index)
            } else {
                // nextRetryCount is between 1 and 9 here, so the clamp never applies; for example,
                // the first failure uses retryDelays[1], which is 60 s.
                val delayIndex = nextRetryCount.coerceAtMost(retryDelays.size - 1)
                updated[index] = updated[index].copy(
                    retryCount = nextRetryCount,
                    nextRetryTime = System.currentTimeMillis() + retryDelays[delayIndex]
                )
            }
            saveQueue(context, updated)
        }
    }

    // Returns the delay until the soonest due queued item, 0 if it is already due, null if empty
    fun getNextRetryDelay(context: Context): Long? {
        val now = System.currentTimeMillis()
        // An empty queue gives a null minimum and returns null at once.
        val nextDueTime = readQueue(context).minOfOrNull { it.nextRetryTime } ?: return null
        // An entry that was due 5 s ago gives -5000, which is clamped to 0.
        return (nextDueTime - now).coerceAtLeast(0L)
    }

    fun getDueItems(context: Context): List<QueuedSubscriptionPost> {
        val now = System.currentTimeMillis()
        return readQueue(context).filter { it.nextRetryTime <= now }
    }

    fun removeItem(context: Context, purchaseToken: String) {
        synchronized(lock) {
            val current = readQueue(context)
            // Returning early when the token is absent avoids a needless preferences write.
            if (current.none { it.purchaseToken == purchaseToken }) return
            saveQueue(context, current.filterNot { it.purchaseToken == purchaseToken })
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * readQueue right after this sees the new list.
     */
    fun saveQueue(context: Context, queue: List<QueuedSubscriptionPost>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_QUEUE, gson.toJson(queue))
            .apply()
    }
}
