package unnamed

import com.android.billingclient.api.BillingResult

/**
 * A billing result together with a list of purchases.
 */
data class PurchasesResult constructor(
    @JvmField val billingResult: BillingResult,
    @JvmField val purchasesList: List<*>
)
