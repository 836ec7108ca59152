/*
 * Runs one cache maintenance pass while holding the cache's lock. It trims the cache to size, then
 * rebuilds the journal when required, and records either failure in a flag instead of throwing.
 */
package unnamed

import java.io.IOException
import okhttp3.internal.closeQuietly
import okio.blackholeSink
import okio.buffer

class CacheCleanupTask(private val cache: DiskCache, name: String) : RunnerTask(name, daemon = true) {
    override fun runOnce(): Long {
        synchronized(cache) {
            if (!cache.initialized || cache.closed) {
                return -1
            }

            try {
                cache.trimToSize()
            } catch (_: IOException) {
                cache.mostRecentTrimFailed = true
            }

            try {
                if (cache.journalRebuildRequired()) {
                    cache.rebuildJournal()
                    cache.redundantOpCount = 0
                }
            } catch (_: IOException) {
                cache.mostRecentRebuildFailed = true
                // After a failed rebuild, later journal writes go to a sink that discards them.
                cache.journalWriter?.closeQuietly()
                cache.journalWriter = blackholeSink().buffer()
            }
            return -1
        }
    }
}
