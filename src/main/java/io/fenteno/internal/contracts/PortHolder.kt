package io.fenteno.internal.contracts

import io.fenteno.ext.PLYLogger

/** Error logging as the common code sees it. */
interface LoggerPort {
    fun e(message: String, throwable: Throwable?)
}

/** The ports the common code logs through; the SDK's own logger by default. */
object PortHolder {
    var loggerPort: LoggerPort = PLYLogger
}
