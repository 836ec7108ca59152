/*
 * Adapts the generic receipt poll engine for redemption, fetching each status with checkReceipt
 * for one receipt and reporting results through the caller's listener.
 */
package io.fenteno.billing.redemption

import io.fenteno.billing.ReceiptPollEngine
import io.fenteno.billing.ReceiptPollListener
import io.fenteno.managers.PLYManager
import kotlinx.coroutines.CoroutineScope

/**
 * Default [RedemptionReceiptPoller]: runs a [ReceiptPollEngine] against `checkReceipt(receiptId)`
 * using the configured polling frequency / validation timeout.
 */
internal class DefaultRedemptionReceiptPoller : RedemptionReceiptPoller {

    override suspend fun poll(
        receiptId: String,
        listener: ReceiptPollListener,
        scope: CoroutineScope,
    ) {
        // Each call builds a new engine, so it uses the polling frequency and validation timeout
        // in the configuration at that moment.
        val engine = ReceiptPollEngine(
            pollingFrequency = PLYManager.configuration.receiptStatusPollingFrequency,
            validationTimeout = PLYManager.configuration.receiptValidationTimeout,
            fetchStatus = {
                PLYManager.network {
                    PLYManager.apiService.checkReceipt(receiptId)
                }
            },
            listener = listener,
        )
        // Polling runs in the scope the caller supplies.
        engine.poll(scope)
    }
}
