package unnamed

/**
 * A unit of work run by [TaskRunner] on a [RunnerQueue]. A daemon task is dropped when its queue is
 * cancelled; any other task still runs.
 */
abstract class RunnerTask(
    @JvmField val name: String,
    @JvmField val daemon: Boolean = true,
) {
    /** The queue the task was last scheduled on. */
    @JvmField
    var queue: RunnerQueue? = null

    /** System.nanoTime() at which the task is due, or -1 while it isn't scheduled. */
    @JvmField
    var nextRunNanos = -1L

    /** Runs the task once; returns the delay in nanoseconds before it runs again, or -1 to stop. */
    abstract fun runOnce(): Long

    override fun toString(): String = name
}
