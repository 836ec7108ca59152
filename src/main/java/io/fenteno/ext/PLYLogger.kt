/*
 * Sends the SDK's messages to Logcat under one tag, filtering them by level, and serves as the
 * LoggerPort for the common code.
 */
package io.fenteno.ext

import android.util.Log
import io.fenteno.internal.contracts.LoggerPort

/** The SDK's logger: messages below [logLevel] are dropped; internal messages also need debug mode. */
object PLYLogger : LoggerPort {
    private const val TAG = "Fenteno"
    var logLevel: LogLevel = LogLevel.WARN
    var debugMode: Boolean = false

    override fun e(message: String, throwable: Throwable?) = log(message, throwable, LogLevel.ERROR)

    fun e(message: String) = e(message, null)

    fun log(message: String, throwable: Throwable? = null, level: LogLevel = LogLevel.INFO) {
        // Compares by enum order, so with the default WARN threshold DEBUG and INFO messages are
        // dropped.
        if (level < logLevel) return
        when (level) {
            LogLevel.DEBUG -> Log.d(TAG, message, throwable)
            LogLevel.INFO -> Log.i(TAG, message, throwable)
            LogLevel.WARN -> Log.w(TAG, message, throwable)
            LogLevel.ERROR -> Log.e(TAG, message, throwable)
        }
    }

    fun internalLog(message: String, throwable: Throwable? = null, level: LogLevel = LogLevel.DEBUG) {
        // WARN and ERROR get through without debug mode but must still pass the logLevel filter; a
        // DEBUG call with debug mode off is dropped.
        if (debugMode || level >= LogLevel.WARN) log(message, throwable, level)
    }
}
