package unnamed

import java.util.logging.Level

/** A [Logger] named [name] at [level]; [loggers] and [factory] are shared by its factory. */
class JavaLogger(
    @JvmField val name: String,
    @JvmField val level: Level,
    @JvmField val loggers: Set<*>,
    @JvmField val factory: LoggerFactoryProvider
) : Logger
