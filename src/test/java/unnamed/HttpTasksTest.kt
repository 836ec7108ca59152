/*
 * Runs cache cleanup and callback timers on a TaskRunner backed by a daemon thread factory, and
 * waits for the runner's threads through latches. The first test relies on tasks on one queue
 * running in the order they were scheduled, so a callback queued after the cleanup signals that
 * the cleanup has finished.
 */
package unnamed

import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpTasksTest {
    private val runner = TaskRunner(TaskRunner.ExecutorBackend(NamedThreadFactory("test runner", Thread.NORM_PRIORITY, true)))
    private val dir: File = Files.createTempDirectory("cache").toFile()

    @Test
    fun cleanupTaskTrimsCacheAndRebuildsJournalOnRunnerQueue() {
        val cache = DiskCache(dir, maxSize = 10)
        cache.initialize()
        // Two 6-byte entries total 12 bytes, over the limit of 10. Setting redundantOpCount to the
        // threshold also makes the cleanup rebuild the journal.
        cache.put("a", ByteArray(6))
        cache.put("b", ByteArray(6))
        cache.redundantOpCount = DiskCache.REDUNDANT_OP_COMPACT_THRESHOLD
        val done = CountDownLatch(1)
        val queue = runner.newQueue()
        queue.schedule(CacheCleanupTask(cache, "cleanup"), 0L)
        queue.schedule(CallbackTimer("done", true) { done.countDown() }, 0L)

        assertTrue(done.await(5, TimeUnit.SECONDS))
        // The older entry a is evicted, leaving 6 bytes. The rebuilt journal holds only the
        // surviving PUT line, and the redundant-op counter is reset to 0.
        assertEquals(6L, cache.size)
        assertFalse(File(dir, "a").exists())
        assertEquals("PUT b 6\n", File(dir, DiskCache.JOURNAL).readText())
        assertEquals(0, cache.redundantOpCount)
    }

    @Test
    fun cancelledTaskNeverRuns() {
        val ran = CountDownLatch(1)
        val queue = runner.newQueue()
        // The task is scheduled 200 ms ahead and then cancelled at once. Waiting 500 ms confirms
        // it never fires, and the queue keeps nothing pending.
        queue.schedule(CallbackTimer("late", true) { ran.countDown() }, TimeUnit.MILLISECONDS.toNanos(200))
        queue.cancelAll()
        assertFalse(ran.await(500, TimeUnit.MILLISECONDS))
        assertTrue(queue.pendingTasks.isEmpty())
    }
}
