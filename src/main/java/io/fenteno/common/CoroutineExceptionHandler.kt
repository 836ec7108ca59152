/*
 * A shared coroutine exception handler that reports each exception it receives as an error on the
 * logger port.
 */
package io.fenteno.common

import io.fenteno.internal.contracts.PortHolder
import kotlinx.coroutines.CoroutineExceptionHandler

val coroutinesExceptionHandler = CoroutineExceptionHandler { _, exception ->
    try {
        PortHolder.loggerPort.e("Coroutine exception handled: ${exception.message}", exception)
    } catch (ignored: Throwable) { /* failures while logging are ignored */ }
}
