/*
 * Stand-in for the Google Play Store's billing service, which this machine doesn't have.
 * NativeBillingManager makes it where the Play Store isn't installed. It answers as a store where
 * nothing was paid: it connects, sells no product and holds no purchase.
 */
package unnamed

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class UnpaidBillingStore : BillingClientHandle {
    override suspend fun connect(): Int = BillingResponseCode.OK

    override suspend fun productDetails(productId: String, productType: String): List<ProductDetails> = emptyList()

    override suspend fun purchases(productType: String): PurchasesResult = PurchasesResult(answer(BillingResponseCode.OK), emptyList<Purchase>())

    override fun launchPurchase(activity: Activity, details: ProductDetails, offerToken: String?): BillingResult =
        answer(BillingResponseCode.ITEM_UNAVAILABLE)

    override suspend fun acknowledge(purchaseToken: String): Any? = answer(BillingResponseCode.ITEM_NOT_OWNED)

    private fun answer(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()
}
