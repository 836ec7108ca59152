package unnamed

/**
 * An ordered queue of tasks of [taskRunner]: at most one of its tasks runs at a time. All state is
 * guarded by the runner's monitor.
 */
class RunnerQueue(
    @JvmField val taskRunner: TaskRunner,
    @JvmField val name: String,
) {
    @JvmField
    var isShutdown = false

    /** The task running now, or null. */
    @JvmField
    var activeTask: RunnerTask? = null

    /** Set when the active task is cancelled while it runs, so that it is not rescheduled. */
    @JvmField
    var cancelActive = false

    /** Scheduled tasks, soonest first. */
    @JvmField
    val pendingTasks: MutableList<RunnerTask> = ArrayList()

    /**
     * Schedules [task] to run after [delayNanos]. A task already due sooner keeps its time. A
     * [recurrence] comes from the runner itself after the task ran, which queues this queue on its
     * own; otherwise the runner is woken when the task became the queue's first.
     */
    fun schedule(task: RunnerTask, delayNanos: Long, recurrence: Boolean = false) {
        synchronized(taskRunner) {
            if (isShutdown) return
            task.queue = this
            val now = System.nanoTime()
            val runAt = now + delayNanos
            val existing = pendingTasks.indexOf(task)
            if (existing != -1) {
                if (task.nextRunNanos <= runAt) return
                pendingTasks.removeAt(existing)
            }
            task.nextRunNanos = runAt
            var insertAt = pendingTasks.indexOfFirst { it.nextRunNanos - now > delayNanos }
            if (insertAt == -1) insertAt = pendingTasks.size
            pendingTasks.add(insertAt, task)
            if (insertAt == 0 && !recurrence) taskRunner.kickCoordinator(this)
        }
    }

    /** Drops the pending daemon tasks and keeps an active daemon task from running again. */
    fun cancelAll() {
        synchronized(taskRunner) {
            if (activeTask?.daemon == true) cancelActive = true
            var cancelled = false
            for (i in pendingTasks.size - 1 downTo 0) {
                if (pendingTasks[i].daemon) {
                    pendingTasks[i].nextRunNanos = -1L
                    pendingTasks.removeAt(i)
                    cancelled = true
                }
            }
            if (cancelled) taskRunner.kickCoordinator(this)
        }
    }

    override fun toString(): String = name
}
