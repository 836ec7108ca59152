package unnamed

/**
 * The body of a [TaskRunner] thread: takes due tasks one after another, naming the thread after
 * the running task, until no task is left.
 */
class RunnerLoop(private val taskRunner: TaskRunner) : Runnable {
    override fun run() {
        var task = synchronized(taskRunner) {
            taskRunner.runCount++
            taskRunner.awaitTaskToRun()
        } ?: return
        val thread = Thread.currentThread()
        val oldName = thread.name
        try {
            while (true) {
                thread.name = task.name
                var delayNanos = -1L
                var completedNormally = false
                try {
                    delayNanos = task.runOnce()
                    completedNormally = true
                } finally {
                    synchronized(taskRunner) { taskRunner.afterRun(task, delayNanos, completedNormally) }
                }
                task = synchronized(taskRunner) { taskRunner.awaitTaskToRun() } ?: return
            }
        } finally {
            thread.name = oldName
        }
    }
}
