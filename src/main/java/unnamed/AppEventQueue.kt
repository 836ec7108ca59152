/*
 * Stores app events as one JSON object per line in a file under the app's files directory until an
 * upload worker sends them. logEvent checks the name, builds the event with a random id,
 * timestamp, app version and cleaned params, and hands it to the single writer thread. That thread
 * appends the event, trims an overfull queue and schedules AppEventsUploadWorker. getQueuedEvents
 * only reads a batch; events leave the file through removeEvents with their ids, or by expiring.
 * File reads and rewrites and the two counters are guarded by lock.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import androidx.work.ExistingWorkPolicy
import com.zaldeno.core.workers.AppEventsUploadWorker
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object AppEventQueue {
    /**
     * Once the count exceeds this, the oldest DROP_WHEN_FULL events are cut, so the 501st event
     * leaves 451.
     */
    internal const val MAX_QUEUE_SIZE = 500
    // An upload is requested right away every this many added events.
    internal const val SEND_NOW_EVERY = 50
    /**
     * limitBatch caps a batch at this many events and at MAX_BATCH_BYTES bytes of their JSON text.
     */
    internal const val MAX_BATCH_SIZE = 100
    internal const val MAX_BATCH_BYTES = 50_000
    // Events older than 30 days are dropped.
    private const val MAX_AGE_MS = 30L * 24 * 60 * 60 * 1000
    /**
     * Only kept params count toward this limit; dropped values do not use a slot.
     */
    private const val MAX_PARAMS = 20
    /**
     * Names of 1 to 100 lowercase ASCII letters, digits or underscores pass; any other name makes
     * logEvent return false.
     */
    private val NAME_PATTERN = "[a-z0-9_]{1,100}".toRegex()
    private const val MAX_STRING_LENGTH = 255
    /**
     * Applies to version_name only, while string params use MAX_STRING_LENGTH.
     */
    private const val MAX_STRING_LENGTH_VERSION = 50
    private const val DROP_WHEN_FULL = 50
    // Events are written to the file on this single thread.
    private val writer = Executors.newSingleThreadExecutor()
    /**
     * Shared by the writer thread and the upload calls for the queue file, queuedCount and
     * addedSinceUpload.
     */
    private val lock = Any()
    /**
     * -1 means not yet counted, so queue counts the fresh events in the file once and adds one per
     * event after that.
     */
    private var queuedCount = -1
    /**
     * Reset by removeEvents; every SEND_NOW_EVERY-th event after that asks for an immediate
     * upload.
     */
    private var addedSinceUpload = 0
    private var versionName: String? = null
    /**
     * Filled by loadVersionInfo; while versionCode is null, each logEvent tries to load it again.
     */
    private var versionCode: Long? = null

    internal fun logEvent(context: Context, eventName: String, parameters: JSONObject): Boolean {
        if (!NAME_PATTERN.matches(eventName)) {
            Log.w(LogTag, "App event name not accepted by the server, not sent: $eventName")
            return false
        }
        val app = context.applicationContext
        val event = try {
            val occurredAt = System.currentTimeMillis()
            val base = JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("name", eventName)
                .put("occurred_at", occurredAt)
            if (versionCode == null) loadVersionInfo(app)
            val withVersionName = base.put("version_name", versionName?.take(MAX_STRING_LENGTH_VERSION))
            if (versionCode == null) loadVersionInfo(app)
            withVersionName
                .put("version_code", versionCode)
                .put("params", sanitizeParams(parameters))
        } catch (e: Exception) {
            Log.e(LogTag, "Failed to build app event $eventName", e)
            return false
        }
        // The write happens later on the writer thread, so true means accepted rather than stored,
        // and write errors are only logged.
        writer.execute {
            queue(app, eventName, event)
        }
        return true
    }

    // Keeps at most MAX_PARAMS params: strings are truncated, non-finite numbers and
    // values that are not a string, number, boolean or null are dropped.
    @Throws(JSONException::class)
    internal fun sanitizeParams(params: JSONObject): JSONObject {
        val cleaned = JSONObject()
        for (key in params.keys()) {
            // Only kept entries are counted, so with 3 arrays among the first 23 keys, those 23
            // keys fill the 20 slots.
            if (cleaned.length() == MAX_PARAMS) break
            when (val value = params.opt(key)) {
                is String -> cleaned.put(key, value.take(MAX_STRING_LENGTH))
                is Boolean, is Int, is Long -> cleaned.put(key, value)
                is Number -> {
                    // Numbers other than Int and Long, such as Double, are stored as doubles, and
                    // NaN or infinite ones are dropped.
                    val number = value.toDouble()
                    if (number.isFinite()) cleaned.put(key, number)
                }
                // A null value stays as JSONObject.NULL, so the key is still sent.
                null, JSONObject.NULL -> cleaned.put(key, JSONObject.NULL)
                else -> {
                    AppLog.debug("App event param $key is not a string, number or boolean, dropped")
                }
            }
        }
        return cleaned
    }

    // Converts the Bundle to a JSONObject and logs it like any other event.
    internal fun logBundleEvent(context: Context, eventName: String, parameters: Bundle): Boolean {
        val json = JSONObject()
        for (key in parameters.keySet()) {
            try {
                // A value org.json rejects, such as a NaN Double, is skipped here; values that are
                // not JSON primitives are dropped later by sanitizeParams.
                json.put(key, parameters.get(key))
            } catch (e: Exception) {
                Log.w(LogTag, "App event param $key dropped: ${e.message}")
            }
        }
        return logEvent(context, eventName, json)
    }

    // Drops expired events from the file and returns the next batch to upload.
    @Throws(IOException::class)
    internal fun getQueuedEvents(context: Context): JSONArray =
        synchronized(lock) {
            val file = File(context.filesDir, FILE_NAME)
            val lines = readEventLines(file)
            val all = filterFresh(lines, System.currentTimeMillis())
            // The file is rewritten only when expired or unreadable lines were dropped, which also
            // resets queuedCount.
            if (all.size != lines.size) writeEvents(file, all)
            val batch = limitBatch(all)
            JSONArray().also { array -> batch.forEach(array::put) }
        }

    // Removes the events with the given ids, along with expired ones.
    @Throws(IOException::class, JSONException::class)
    internal fun removeEvents(context: Context, eventIds: Set<String>) =
        synchronized(lock) {
            val file = File(context.filesDir, FILE_NAME)
            val all = filterFresh(readEventLines(file), System.currentTimeMillis())
            // getString throws for a line without an id, which leaves the file unchanged.
            writeEvents(file, all.filter { it.getString("id") !in eventIds })
            addedSinceUpload = 0
        }

    // Starts the upload of whatever is queued now (the app coming back to the foreground).
    internal fun flush(context: Context) {
        if (File(context.filesDir, FILE_NAME).length() > 0L) {
            AppEventsUploadWorker.schedule(context, ExistingWorkPolicy.REPLACE, 0L)
        }
    }

    // Runs on the writer thread: appends the event, trims a full queue and schedules an upload.
    private fun queue(context: Context, eventName: String, event: JSONObject) {
        val shouldFlush = try {
            synchronized(lock) {
                val file = File(context.filesDir, FILE_NAME)
                file.appendText(event.toString() + "\n")
                // The event was appended first, so both branches include it in the count.
                val count = if (queuedCount < 0) filterFresh(readEventLines(file), System.currentTimeMillis()).size else queuedCount + 1
                queuedCount = count
                if (count > MAX_QUEUE_SIZE) {
                    Log.w(LogTag, "App event queue full, dropping the $DROP_WHEN_FULL oldest events")
                    // Lines are in append order, so dropping the first DROP_WHEN_FULL removes the
                    // oldest events.
                    writeEvents(file, filterFresh(readEventLines(file), System.currentTimeMillis()).drop(DROP_WHEN_FULL))
                }
                addedSinceUpload++
                addedSinceUpload % SEND_NOW_EVERY == 0
            }
        } catch (e: Exception) {
            // Any failure, even after the append succeeded, means no upload is scheduled for this
            // event.
            Log.e(LogTag, "Failed to queue app event $eventName", e)
            return
        }
        // Every 50th event replaces any pending upload with one that starts now, while KEEP leaves
        // an already pending upload in place.
        if (shouldFlush) {
            AppEventsUploadWorker.schedule(context, ExistingWorkPolicy.REPLACE, 0L)
        } else {
            AppEventsUploadWorker.schedule(context, ExistingWorkPolicy.KEEP, 5L)
        }
    }

    @Throws(IOException::class)
    private fun readEventLines(file: File): List<String> {
        if (!file.exists()) return emptyList()
        val content = file.readLines()
        return content.filterNot { it.isBlank() }
    }

    // At most MAX_BATCH_SIZE events within MAX_BATCH_BYTES; an event larger than
    // MAX_BATCH_BYTES is still returned on its own.
    internal fun limitBatch(all: List<JSONObject>): List<JSONObject> {
        val batch = ArrayList<JSONObject>()
        var bytes = 0
        for (event in all.take(MAX_BATCH_SIZE)) {
            // Bytes are counted on the UTF-8 JSON text, and the event that would pass the limit is
            // left out, so 600-byte events give 83 per batch.
            bytes += event.toString().toByteArray().size
            if (bytes > MAX_BATCH_BYTES) break
            batch.add(event)
        }
        // An event over MAX_BATCH_BYTES would otherwise never be sent or removed, so it is
        // returned on its own.
        if (batch.isEmpty() && all.isNotEmpty()) return all.take(1)
        return batch
    }

    // Parses the lines, skipping unreadable and expired events.
    private fun filterFresh(all: List<String>, now: Long): ArrayList<JSONObject> =
        all.mapNotNull { line ->
            try {
                // An event without occurred_at throws and is dropped, while a future timestamp
                // gives a negative age and is kept.
                JSONObject(line).takeIf { json -> now - json.getLong("occurred_at") <= MAX_AGE_MS }
            } catch (e: Exception) {
                null
            }
        }.toCollection(ArrayList())

    // Writes to a temp file, then renames it over the queue file.
    @Throws(IOException::class)
    private fun writeEvents(file: File, events: List<JSONObject>) {
        val temp = File(file.parentFile, "$FILE_NAME.tmp")
        temp.writeText(events.joinToString("") { "$it\n" })
        temp.renameTo(file)
        // Every caller holds lock, so the cached count changes together with the file.
        queuedCount = events.size
    }

    internal fun loadVersionInfo(context: Context) {
        try {
            // If this throws, the version fields keep their old values.
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = info.versionName
            versionCode = PackageInfoCompat.getLongVersionCode(info)
        } catch (e: Exception) {
            Log.w(LogTag, "App version unreadable: ${e.message}")
        }
    }

    private const val FILE_NAME = "app_events.jsonl"
    private const val LogTag = "EXK (ExampleKit)"
}
