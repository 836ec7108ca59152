/*
 * Schedules tasks from RunnerQueues onto executor threads. kickCoordinator and afterRun move
 * queues between readyQueues, which have pending work and nothing running, and busyQueues, which
 * have one active task; work is handed out through awaitTaskToRun. At most one thread at a time
 * waits there as coordinator until the earliest delayed task is due, and the others return null.
 * awaitTaskToRun and kickCoordinator call wait or notify on this runner, so callers must hold its
 * monitor; only newQueue locks for itself.
 */
package unnamed

import java.util.ArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

class TaskRunner(val backend: ExecutorBackend) : TaskRunnerApi {

    val logger: Logger = defaultLogger
    /**
     * The first queue created is named Q10000, and ids only grow.
     */
    var nextQueueId = 10000
    /**
     * True while one thread sits in awaitTaskToRun's timed wait; other callers then return null
     * instead of waiting too.
     */
    var coordinatorWaiting = false
    /**
     * Absolute System.nanoTime() value at which that wait times out.
     */
    var coordinatorWakeUpAt: Long = 0L
    var executeCount = 0
    var runCount = 0
    val busyQueues = ArrayList<RunnerQueue>()
    val readyQueues = ArrayList<RunnerQueue>()
    val runnable = RunnerLoop(this)

    // Called once a task has run; reschedules it if it asked to run again.
    fun afterRun(task: RunnerTask, delayNanos: Long, completedNormally: Boolean) {
        val queue = task.queue!!
        // The finished task must be its queue's active one, otherwise IllegalStateException.
        check(queue.activeTask === task)

        // Read before clearing, so a cancel request made during the run still blocks rescheduling.
        val cancelActive = queue.cancelActive
        queue.cancelActive = false
        queue.activeTask = null
        busyQueues.remove(queue)

        // A delay of -1 means the task does not repeat; cancelled or shut-down queues also drop
        // it.
        if (delayNanos != -1L && !cancelActive && !queue.isShutdown) {
            queue.schedule(task, delayNanos, true)
        }

        if (queue.pendingTasks.isNotEmpty()) {
            readyQueues.add(queue)
            // After an abnormal completion another thread is requested for the re-added queue.
            if (!completedNormally) startAnotherThread()
        }
    }

    /**
     * Returns the next due task, waiting for the earliest one if none is due yet.
     * Returns null when no queue has work, or when another thread is already waiting.
     */
    fun awaitTaskToRun(): RunnerTask? {
        while (true) {
            if (readyQueues.isEmpty()) return null

            val now = System.nanoTime()
            val size = readyQueues.size
            var minDelayNanos = Long.MAX_VALUE
            var readyTask: RunnerTask? = null
            var multipleReadyTasks = false

            // Only each ready queue's first pending task is examined; the scan stops at a second
            // due task, since one is taken and the flag records that more exist.
            for (index in 0 until size) {
                val candidate = readyQueues[index].pendingTasks[0]
                // A task due 5,000,000 ns from now gives a 5 ms delay; anything already past
                // clamps to 0 and counts as due.
                val candidateDelay = maxOf(0L, candidate.nextRunNanos - now)
                if (candidateDelay > 0L) {
                    minDelayNanos = minOf(candidateDelay, minDelayNanos)
                } else {
                    if (readyTask != null) {
                        multipleReadyTasks = true
                        break
                    }
                    readyTask = candidate
                }
            }

            if (readyTask != null) {
                // -1 marks the task as running rather than scheduled.
                readyTask.nextRunNanos = -1L
                val queue = readyTask.queue!!
                queue.pendingTasks.remove(readyTask)
                readyQueues.remove(queue)
                queue.activeTask = readyTask
                // Moving the queue from ready to busy keeps its other tasks from running until
                // afterRun puts it back.
                busyQueues.add(queue)
                // Another thread is started when more due work exists, or when no coordinator
                // waits and other queues still have work.
                if (multipleReadyTasks || !coordinatorWaiting && readyQueues.isNotEmpty()) {
                    startAnotherThread()
                }
                return readyTask
            }

            if (coordinatorWaiting) {
                // Wake the waiting thread early if this task is due before it would wake up.
                if (minDelayNanos < coordinatorWakeUpAt - now) {
                    (this as Object).notify()
                }
                return null
            }

            coordinatorWaiting = true
            coordinatorWakeUpAt = now + minDelayNanos
            try {
                if (minDelayNanos > 0L) {
                    val waitMs = minDelayNanos / 1000000L
                    // Splits the delay for Object.wait, e.g. 2,500,000 ns becomes 2 ms plus
                    // 500,000 ns.
                    val waitNanos = minDelayNanos - 1000000L * waitMs
                    if (waitMs > 0L || minDelayNanos > 0L) {
                        (this as Object).wait(waitMs, waitNanos.toInt())
                    }
                }
            } catch (e: InterruptedException) {
                // On interrupt every queue's tasks are cancelled and ready queues left empty are
                // dropped; the loop then scans again.
                for (index in busyQueues.size - 1 downTo 0) {
                    busyQueues[index].cancelAll()
                }
                for (index in readyQueues.size - 1 downTo 0) {
                    val queue = readyQueues[index]
                    queue.cancelAll()
                    if (queue.pendingTasks.isEmpty()) {
                        readyQueues.removeAt(index)
                    }
                }
            } finally {
                coordinatorWaiting = false
            }
        }
    }

    /**
     * Re-syncs the queue's membership in readyQueues when it has no active task, then wakes the
     * waiting coordinator or, if none waits, requests another thread.
     */
    fun kickCoordinator(queue: RunnerQueue) {
        if (queue.activeTask == null) {
            if (queue.pendingTasks.isNotEmpty()) {
                if (!readyQueues.contains(queue)) {
                    readyQueues.add(queue)
                }
            } else {
                readyQueues.remove(queue)
            }
        }

        if (coordinatorWaiting) {
            (this as Object).notify()
            return
        }
        startAnotherThread()
    }

    fun newQueue(): RunnerQueue {
        val id = synchronized(this) { nextQueueId++ }
        return RunnerQueue(this, "Q$id")
    }

    fun startAnotherThread() {
        // Skips submitting while executeCount exceeds runCount; otherwise counts the submission
        // and hands the shared runnable to the executor.
        if (executeCount > runCount) return
        executeCount++
        backend.executor.execute(runnable)
    }

    interface Backend

    class ExecutorBackend(threadFactory: NamedThreadFactory) : Backend {
        /**
         * No core threads, no cap and a SynchronousQueue: each execute goes to an idle thread or a
         * new one, and idle threads end after 60 seconds.
         */
        val executor = ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue<Runnable>(),
            threadFactory
        )
    }

    companion object {
        @JvmField
        val defaultLogger: Logger = Logger.getLogger(TaskRunner::class.java.name)

        /**
         * Process-wide runner whose threads run at minimum priority under a name built from
         * InternalUtil.threadNamePrefix.
         */
        @JvmField
        val shared: TaskRunner = TaskRunner(
            ExecutorBackend(NamedThreadFactory("${InternalUtil.threadNamePrefix} TaskRunner", Thread.MIN_PRIORITY, true))
        )
    }
}
