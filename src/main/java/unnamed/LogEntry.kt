package unnamed

import java.util.logging.Level

/** One record to log: [message] formatted with [args] at [level], with an optional [exception]. */
class LogEntry(
    @JvmField val level: Level,
    @JvmField val exception: Exception?,
    @JvmField val message: String,
    @JvmField val args: Array<out Any?>
)
