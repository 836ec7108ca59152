/*
 * Fakes the billing client for tests: it answers connect with a chosen code, serves product
 * details from a fixed JSON catalogue and lists purchases by type. A launch completes at once by
 * pushing the new purchase to NativeBillingManager's listener. Owned products become purchases at
 * construction, and later launches append to the same list, so purchases() sees them. acknowledged
 * and launchedOffer record what the code under test did.
 */
package unnamed

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/** A store where the user pays: it sells "premium" (subscription) and "coins_100" (one-time). */
internal class PaidStore(owned: List<String> = emptyList(), private val connectCode: Int = BillingResponseCode.OK) : BillingClientHandle {
    private val purchases = owned.map(::purchase).toMutableList()
    val acknowledged = mutableListOf<String>()
    var launchedOffer: String? = null

    override suspend fun connect() = connectCode

    /**
     * Details come back only when the catalogue entry's type matches, so asking for premium as
     * inapp gives an empty list.
     */
    override suspend fun productDetails(productId: String, productType: String): List<ProductDetails> =
        listOfNotNull(CATALOGUE[productId]?.takeIf { it.contains("\"type\":\"$productType\"") }?.let(::details))

    /**
     * Only premium counts as a subscription: asking for subs lists premium purchases, and any
     * other type lists the rest.
     */
    override suspend fun purchases(productType: String) =
        PurchasesResult(ok(), purchases.filter { (it.products[0] == "premium") == (productType == "subs") })

    override fun launchPurchase(activity: Activity, details: ProductDetails, offerToken: String?): BillingResult {
        launchedOffer = offerToken
        val purchase = purchase(details.productId).also { purchases += it }
        // The listener is called before launchPurchase returns, so its handling finishes inside
        // the launch call.
        NativeBillingManager.purchasesUpdatedListener.onPurchasesUpdated(ok(), listOf(purchase))
        return ok()
    }

    override suspend fun acknowledge(purchaseToken: String): Any? = ok().also { acknowledged += purchaseToken }

    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

    /**
     * Each purchase is unacknowledged, has the token token-<productId> that acknowledge records,
     * and carries an empty signature.
     */
    private fun purchase(productId: String) = Purchase(
        """{"orderId":"GPA.$productId","productIds":["$productId"],"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-$productId","acknowledged":false}""",
        "",
    )

    companion object {
        // ProductDetails has no public JSON constructor, so its String constructor is reached by
        // reflection.
        fun details(json: String): ProductDetails =
            ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)

        // Price fields shared by every subscription phase below.
        private const val PHASE = """"priceCurrencyCode":"EUR","recurrenceMode":1,"billingCycleCount":0"""
        // premium has one base plan, monthly, with two offers: a plain 4.99 monthly price, and a
        // trial whose free week comes before that price.
        val CATALOGUE = mapOf(
            "premium" to """{"productId":"premium","type":"subs","title":"Premium","name":"Premium","description":"",
                "subscriptionOfferDetails":[
                {"basePlanId":"monthly","offerIdToken":"tok-monthly","offerTags":[],"pricingPhases":[
                  {"priceAmountMicros":4990000,"formattedPrice":"4.99","billingPeriod":"P1M",$PHASE}]},
                {"basePlanId":"monthly","offerId":"trial","offerIdToken":"tok-trial","offerTags":[],"pricingPhases":[
                  {"priceAmountMicros":0,"formattedPrice":"Free","billingPeriod":"P1W",$PHASE},
                  {"priceAmountMicros":4990000,"formattedPrice":"4.99","billingPeriod":"P1M",$PHASE}]}]}""",
            "coins_100" to """{"productId":"coins_100","type":"inapp","title":"Coins","name":"Coins","description":"",
                "oneTimePurchaseOfferDetails":{"priceAmountMicros":990000,"priceCurrencyCode":"EUR","formattedPrice":"0.99"}}""",
        )
    }
}
