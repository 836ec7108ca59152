package unnamed

import java.io.File
import okio.BufferedSink
import okio.appendingSink
import okio.buffer
import okio.sink

/**
 * Files in [directory] bounded to [maxSize] bytes, least recently used first out. The journal
 * records each put ("PUT key size") and removal ("REMOVE key"); [CacheCleanupTask] trims the cache
 * and compacts the journal once most of its lines are redundant.
 */
class DiskCache(private val directory: File, private val maxSize: Long) {
    @JvmField var initialized = false
    @JvmField var closed = false
    @JvmField var mostRecentTrimFailed = false
    @JvmField var mostRecentRebuildFailed = false

    /** Journal lines that no longer describe a live entry. */
    @JvmField var redundantOpCount = 0
    @JvmField var journalWriter: BufferedSink? = null

    private val entries = LinkedHashMap<String, Long>(0, 0.75f, true)
    private val journalFile = File(directory, JOURNAL)

    /** Total bytes of the entries. */
    var size = 0L
        private set

    @Synchronized
    fun initialize() {
        directory.mkdirs()
        journalWriter = journalFile.appendingSink().buffer()
        initialized = true
    }

    @Synchronized
    fun put(key: String, data: ByteArray) {
        check(initialized && !closed) { "cache is not open" }
        File(directory, key).writeBytes(data)
        entries.put(key, data.size.toLong())?.let {
            size -= it
            redundantOpCount++
        }
        size += data.size
        journalWriter!!.writeUtf8("PUT $key ${data.size}\n").flush()
    }

    /** Removes the least recently used entries until the size is within [maxSize]. */
    @Synchronized
    fun trimToSize() {
        while (size > maxSize) {
            val key = entries.keys.first()
            size -= entries.remove(key)!!
            File(directory, key).delete()
            redundantOpCount += 2
            journalWriter?.writeUtf8("REMOVE $key\n")?.flush()
        }
    }

    fun journalRebuildRequired(): Boolean =
        redundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD && redundantOpCount >= entries.size

    /** Writes a journal holding only the live entries and replaces the old one with it. */
    @Synchronized
    fun rebuildJournal() {
        journalWriter?.close()
        val tmp = File(directory, "$JOURNAL.tmp")
        tmp.sink().buffer().use { out ->
            for ((key, length) in entries) out.writeUtf8("PUT $key $length\n")
        }
        if (!tmp.renameTo(journalFile)) throw java.io.IOException("failed to replace $journalFile")
        journalWriter = journalFile.appendingSink().buffer()
    }

    companion object {
        const val JOURNAL = "journal"
        const val REDUNDANT_OP_COMPACT_THRESHOLD = 2000
    }
}
