package io.fenteno.billing

import io.fenteno.common.toPLYError
import io.fenteno.models.PLYError
import io.fenteno.network.PLYReceiptStatus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Told how a receipt poll ended: one call per poll. */
interface ReceiptPollListener {
    /** The backend gave the receipt a final status (validated, expired or invalid). */
    fun onFinalStatus(status: PLYReceiptStatus)
    fun onError(error: PLYError)
    /** The receipt was still pending when the validation timeout ran out. */
    fun onTimeout()
}

/** Asks for a receipt's status every [pollingFrequency] ms until it is final or [validationTimeout] ms have passed. */
class ReceiptPollEngine(
    private val pollingFrequency: Long,
    private val validationTimeout: Long,
    private val fetchStatus: suspend () -> PLYReceiptStatus,
    private val listener: ReceiptPollListener
) {
    /** Polls in [scope] and returns once the listener has been told the end. */
    suspend fun poll(scope: CoroutineScope) = scope.launch {
        val deadline = System.currentTimeMillis() + validationTimeout
        while (true) {
            val status = try {
                fetchStatus()
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (e: Throwable) {
                listener.onError(e.toPLYError())
                return@launch
            }
            if (status.isFinal) return@launch listener.onFinalStatus(status)
            if (System.currentTimeMillis() + pollingFrequency > deadline) return@launch listener.onTimeout()
            delay(pollingFrequency)
        }
    }.join()
}
