package unnamed

import java.util.logging.Logger

/** Logs [entry] under [snapshot] on the executor's thread, then completes [result] with the outcome. */
class ContextRunnable(
    private val result: FutureSupport.SettableResult<Any?>,
    private val snapshot: ContextSnapshot,
    private val entry: LogEntry
) : Runnable {
    override fun run() {
        try {
            snapshot.runIn {
                val text = if (entry.args.isEmpty()) entry.message else String.format(entry.message, *entry.args)
                Logger.getLogger(AsyncLogger::class.java.name).log(entry.level, text, entry.exception)
            }
            result.complete(null)
        } catch (e: RuntimeException) {
            result.completeExceptionally(e)
        }
    }
}
