package unnamed

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.VisibleForTesting
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Native Google Play billing for the page: subscription status, the subscription to manage, purchase,
 * subscribe and restore. The bridge also names it BillingManager, NativeBilling and RevenueCat. The
 * store is Play's BillingClient where the Play Store is installed, else the unpaid stand-in.
 */
object NativeBillingManager {
    private const val PLAY_STORE_PACKAGE = "com.android.vending"

    /** The store, made on first use. */
    @VisibleForTesting
    internal var store: BillingClientHandle? = null

    /** Product types of the products whose details were loaded, by product id. */
    private val loadedTypes = ConcurrentHashMap<String, String>()

    /** Owned purchases of the last query, by product type. */
    @Volatile private var owned: Map<String, List<Purchase>> = emptyMap()

    /** The open purchase screen's outcome, completed by the store's listener. */
    @Volatile private var pendingPurchase: CompletableDeferred<PurchasesResult>? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e ->
        AppLog.warning("[NativeBilling] ${e.message}", e)
    })

    /** The store's listener: tells the open purchase screen's outcome. */
    internal val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        pendingPurchase?.complete(PurchasesResult(billingResult, purchases.orEmpty()))
        scope.launch(block = onPurchasesUpdatedBlock)
    }

    private suspend fun connectedStore(context: Context): BillingClientHandle {
        val client = store ?: synchronized(this) { store ?: createStore(context.applicationContext).also { store = it } }
        val code = client.connect()
        check(code == BillingResponseCode.OK) { "Billing unavailable (code $code)" }
        return client
    }

    private fun createStore(context: Context): BillingClientHandle =
        if (isPlayStoreInstalled(context)) PlayBillingStore(context, purchasesUpdatedListener) else UnpaidBillingStore()

    private fun isPlayStoreInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(PLAY_STORE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Queries the owned (paid) purchases of both product types. */
    suspend fun refreshPurchases(context: Context = ZaldeNo.appContext): List<Purchase> {
        val client = connectedStore(context)
        owned = listOf(PaywallUtils.TYPE_SUBS, PaywallUtils.TYPE_INAPP).associateWith { type ->
            val result = client.purchases(type)
            check(result.billingResult.responseCode == BillingResponseCode.OK) {
                "Purchases not read (code ${result.billingResult.responseCode})"
            }
            result.purchasesList.filterIsInstance<Purchase>().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        }
        return owned.values.flatten()
    }

    /** The owned subscriptions as the store tells them now; none when it can't be reached. */
    private suspend fun currentSubscriptions(context: Context = ZaldeNo.appContext): List<Purchase> =
        runCatching { refreshPurchases(context) }
            .onFailure { AppLog.warning("[NativeBilling] Purchases unknown: ${it.message}") }
            .map { owned[PaywallUtils.TYPE_SUBS].orEmpty() }
            .getOrDefault(emptyList())

    /** 1 while a subscription is owned, else 0 (also when the store can't be reached). */
    fun subscriptionStatus(context: Context): Int = runBlocking {
        if (currentSubscriptions(context).isEmpty()) 0 else 1
    }

    /** The owned subscription's product, else the default subscription product. */
    suspend fun resolveSubscriptionProductId(): String =
        currentSubscriptions().firstNotNullOfOrNull { it.products.firstOrNull() } ?: PaywallUtils.DEFAULT_PRODUCT_ID

    /** Reads the owned purchases again and acknowledges those not yet acknowledged. */
    suspend fun restorePurchases(): Result<JSONObject> = runCatching {
        val purchases = refreshPurchases()
        val client = connectedStore(ZaldeNo.appContext)
        purchases.filterNot { it.isAcknowledged }.forEach { client.acknowledge(it.purchaseToken) }
        JSONObject().put("restored", purchases.isNotEmpty()).put("purchases", JSONArray(purchases.map { it.toJson() }))
    }

    /** Buys a product; a subscription takes its first offer. */
    suspend fun startPurchase(host: Activity, productId: String, paywallId: String, variantId: String): Result<JSONObject> = runCatching {
        AppLog.info("[NativeBilling] Purchase of $productId (paywall $paywallId, variant $variantId)")
        val client = connectedStore(host)
        // A product whose details weren't loaded yet counts as a subscription; one-time products are looked up next.
        val details = loadDetails(client, productId, PaywallUtils.productTypeOf(productId, loadedTypes), PaywallUtils.TYPE_INAPP)
        MetaAttribution.logInitiatedCheckout(host, productId, paywallId, null)
        buy(client, host, details, details.subscriptionOfferDetails?.firstOrNull()?.offerToken)
    }

    /** Subscribes to a plan's offer; an empty offer id takes the base plan, an empty plan id any plan. */
    suspend fun subscribe(
        host: Activity, productId: String, planId: String, offerId: String, paywallId: String, variantId: String,
    ): Result<Any?> = runCatching {
        AppLog.info("[NativeBilling] Subscription to $productId $planId/$offerId (paywall $paywallId, variant $variantId)")
        val client = connectedStore(host)
        val details = loadDetails(client, productId, PaywallUtils.TYPE_SUBS)
        val offer = details.subscriptionOfferDetails.orEmpty()
            .filter { planId.isEmpty() || it.basePlanId == planId }
            .firstOrNull { it.offerId.orEmpty() == offerId }
            ?: error("No plan $planId/$offerId for $productId")
        MetaAttribution.logInitiatedCheckout(host, productId, paywallId, null)
        buy(client, host, details, offer.offerToken).put("plan", offer.toOffer()?.toJson() ?: JSONObject.NULL)
    }

    private suspend fun loadDetails(client: BillingClientHandle, productId: String, vararg productTypes: String): ProductDetails {
        val details = productTypes.distinct().firstNotNullOfOrNull { client.productDetails(productId, it).firstOrNull() }
            ?: error("Product not available: $productId")
        loadedTypes[productId] = details.toProduct().productType
        return details
    }

    /** Opens the purchase screen and waits for its outcome; a paid purchase is acknowledged, its event sent and it is posted to the backend. */
    private suspend fun buy(client: BillingClientHandle, host: Activity, details: ProductDetails, offerToken: String?): JSONObject {
        val outcome = CompletableDeferred<PurchasesResult>().also { pendingPurchase = it }
        try {
            val launch = client.launchPurchase(host, details, offerToken)
            check(launch.responseCode == BillingResponseCode.OK) { "Purchase not started (code ${launch.responseCode})" }
            val result = outcome.await()
            val code = result.billingResult.responseCode
            check(code != BillingResponseCode.USER_CANCELED) { "Purchase cancelled" }
            val purchase = result.purchasesList.filterIsInstance<Purchase>().firstOrNull { details.productId in it.products }
                ?: error("Purchase failed (code $code)")
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) client.acknowledge(purchase.purchaseToken)
                val context = host.applicationContext
                scope.launch { TriggerPurchasedEvent(context, details).executePurchaseEvent() }
                scope.launch { SubscriptionTask(context).postOrQueue(purchase.purchaseToken, purchase.toJson()) }
            }
            return purchase.toJson()
        } finally {
            pendingPurchase = null
        }
    }

    private fun Purchase.toJson(): JSONObject = JSONObject()
        .put("product_id", products.firstOrNull() ?: "")
        .put("order_id", orderId ?: JSONObject.NULL)
        .put("purchase_token", purchaseToken)
        .put("purchase_time", purchaseTime)
        .put("purchased", purchaseState == Purchase.PurchaseState.PURCHASED)
}

typealias BillingManager = NativeBillingManager
typealias NativeBilling = NativeBillingManager
typealias RevenueCat = NativeBillingManager
