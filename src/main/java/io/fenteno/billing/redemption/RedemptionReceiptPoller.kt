package io.fenteno.billing.redemption

import io.fenteno.billing.ReceiptPollListener
import kotlinx.coroutines.CoroutineScope

/**
 * Thin seam over the receipt-polling engine: polls `receiptId` and reports results to [listener].
 */
internal interface RedemptionReceiptPoller {
    /**
     * Returns nothing; every result arrives through the listener.
     */
    suspend fun poll(receiptId: String, listener: ReceiptPollListener, scope: CoroutineScope)
}
