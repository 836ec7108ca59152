package unnamed

import android.app.Activity
import android.net.Uri
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The billing jobs against the store the app makes here (unpaid), then against a paid store set by the test. */
@RunWith(RobolectricTestRunner::class)
class NativeBillingManagerTest {
    private val host: Activity = Robolectric.buildActivity(WebAppHost::class.java).setup().get()

    @After
    fun forgetStore() {
        NativeBillingManager.store = null
    }

    @Test
    fun subscriptionStatus() {
        assertEquals(0, RevenueCat.subscriptionStatus(host))
        NativeBillingManager.store = PaidStore(owned = listOf("premium"))
        assertEquals(1, RevenueCat.subscriptionStatus(host))
    }

    @Test
    fun manageSubscriptionsResolvesAnEmptyProductId() = runBlocking {
        val productId = NativeBillingManager.resolveSubscriptionProductId()
        assertEquals(PaywallUtils.DEFAULT_PRODUCT_ID, productId)
        ZaldeNo.openSubscriptions(host, productId)
        val page = shadowOf(host).nextStartedActivity.data!!
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions?sku=no_ads_sub&package=com.zaldeno.core"), page)

        NativeBillingManager.store = PaidStore(owned = listOf("premium"))
        assertEquals("premium", NativeBillingManager.resolveSubscriptionProductId())
    }

    @Test
    fun purchase() = runBlocking {
        val unpaid = NativeBillingManager.startPurchase(host, "coins_100", "onboarding", "a")
        assertEquals("Product not available: coins_100", unpaid.exceptionOrNull()?.message)

        val store = PaidStore()
        NativeBillingManager.store = store
        val paid = NativeBillingManager.startPurchase(host, "coins_100", "onboarding", "a").getOrThrow()
        assertEquals("coins_100", paid.getString("product_id"))
        assertTrue(paid.getBoolean("purchased"))
        assertEquals(listOf("token-coins_100"), store.acknowledged)
    }

    @Test
    fun subscribe() = runBlocking {
        val unpaid = BillingManager.subscribe(host, "premium", "monthly", "trial", "onboarding", "b")
        assertEquals("Product not available: premium", unpaid.exceptionOrNull()?.message)

        val store = PaidStore()
        NativeBillingManager.store = store
        val paid = BillingManager.subscribe(host, "premium", "monthly", "trial", "onboarding", "b").getOrThrow() as org.json.JSONObject
        assertEquals("tok-trial", store.launchedOffer)
        assertEquals("P1W", paid.getJSONObject("plan").getString("trialPeriod"))
        assertFalse(BillingManager.subscribe(host, "premium", "yearly", "", "onboarding", "b").isSuccess)
    }

    @Test
    fun restorePurchases() = runBlocking {
        assertFalse(NativeBillingManager.restorePurchases().getOrThrow().getBoolean("restored"))

        val store = PaidStore(owned = listOf("premium"))
        NativeBillingManager.store = store
        val restored = NativeBillingManager.restorePurchases().getOrThrow()
        assertTrue(restored.getBoolean("restored"))
        assertEquals("premium", restored.getJSONArray("purchases").getJSONObject(0).getString("product_id"))
        assertEquals(listOf("token-premium"), store.acknowledged)
    }

    @Test
    fun aStoreThatCannotConnectOwnsNothingAndRestoresNothing() = runBlocking {
        NativeBillingManager.store = PaidStore(owned = listOf("premium"), connectCode = BillingResponseCode.BILLING_UNAVAILABLE)
        assertEquals(0, RevenueCat.subscriptionStatus(host))
        assertEquals("Billing unavailable (code 3)", NativeBillingManager.restorePurchases().exceptionOrNull()?.message)
    }

    /** A store where the user pays: it sells "premium" (subscription) and "coins_100" (one-time). */
    private class PaidStore(owned: List<String> = emptyList(), private val connectCode: Int = BillingResponseCode.OK) : BillingClientHandle {
        private val purchases = owned.map(::purchase).toMutableList()
        val acknowledged = mutableListOf<String>()
        var launchedOffer: String? = null

        override suspend fun connect() = connectCode

        override suspend fun productDetails(productId: String, productType: String): List<ProductDetails> =
            listOfNotNull(CATALOGUE[productId]?.takeIf { it.contains("\"type\":\"$productType\"") }?.let(::details))

        override suspend fun purchases(productType: String) =
            PurchasesResult(ok(), purchases.filter { (it.products[0] == "premium") == (productType == "subs") })

        override fun launchPurchase(activity: Activity, details: ProductDetails, offerToken: String?): BillingResult {
            launchedOffer = offerToken
            val purchase = purchase(details.productId).also { purchases += it }
            NativeBillingManager.purchasesUpdatedListener.onPurchasesUpdated(ok(), listOf(purchase))
            return ok()
        }

        override suspend fun acknowledge(purchaseToken: String): Any? = ok().also { acknowledged += purchaseToken }

        private fun ok() = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

        private fun purchase(productId: String) = Purchase(
            """{"orderId":"GPA.$productId","productIds":["$productId"],"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-$productId","acknowledged":false}""",
            "",
        )

        private fun details(json: String): ProductDetails =
            ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json)

        companion object {
            private const val PHASE = """"priceCurrencyCode":"EUR","recurrenceMode":1,"billingCycleCount":0"""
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
}
