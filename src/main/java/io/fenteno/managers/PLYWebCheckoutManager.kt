package io.fenteno.managers

import io.fenteno.common.fentenoScope
import io.fenteno.common.toPLYError
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.State
import io.fenteno.views.presentation.PLYPresentationViewController
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Polls the backend for the web checkout in progress until it is paid or the wait times out. */
object PLYWebCheckoutManager {
    private var polling: Job? = null

    fun startPolling() {
        val started = PLYStoreManager.state as? State.WebCheckoutStarted ?: return
        polling?.cancel()
        polling = fentenoScope.launch {
            val configuration = PLYManager.configuration
            val deadline = System.currentTimeMillis() + configuration.webCheckoutTimeout
            var paid = false
            try {
                while (!paid && System.currentTimeMillis() < deadline) {
                    delay(configuration.webCheckoutPollingFrequency)
                    paid = PLYManager.network { PLYManager.apiService.checkWebCheckout(started.clientReferenceId) }
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (e: Throwable) {
                PLYLogger.e("Web checkout polling failed", e.toPLYError())
            }
            PLYStoreManager.updateState(State.WebCheckoutFinished(started.clientReferenceId, paid))
            PLYPresentationViewController.onWebCheckoutFinished(paid)
        }
    }
}
