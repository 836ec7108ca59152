package unnamed

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CompletableDeferred

/**
 * The store side of native billing (NativeBillingManager): Google Play's BillingClient where the Play
 * Store is installed, else the unpaid stand-in. The outcome of a purchase screen comes to the
 * PurchasesUpdatedListener that the store was made with.
 */
interface BillingClientHandle {
    /** Connects to the store; the BillingResponseCode of the connection. */
    suspend fun connect(): Int

    suspend fun productDetails(productId: String, productType: String): List<ProductDetails>

    suspend fun purchases(productType: String): PurchasesResult

    /** Opens the store's purchase screen for a product, with an offer token for a subscription plan. */
    fun launchPurchase(activity: Activity, details: ProductDetails, offerToken: String?): BillingResult

    /** Acknowledges a purchase; the store's BillingResult. */
    suspend fun acknowledge(purchaseToken: String): Any?
}

/** The store over Play Billing's BillingClient. */
class PlayBillingStore(context: Context, listener: PurchasesUpdatedListener) : BillingClientHandle {
    private val client = BillingClient.newBuilder(context)
        .setListener(listener)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    override suspend fun connect(): Int {
        if (client.isReady) return BillingClient.BillingResponseCode.OK
        val deferred = CompletableDeferred<Int>()
        client.startConnection(BillingListener(deferred))
        return deferred.await()
    }

    override suspend fun productDetails(productId: String, productType: String): List<ProductDetails> {
        val product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build()
        val deferred = CompletableDeferred<List<ProductDetails>>()
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()) { _, list ->
            deferred.complete(list)
        }
        return deferred.await()
    }

    override suspend fun purchases(productType: String): PurchasesResult {
        val deferred = CompletableDeferred<PurchasesResult>()
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build()) { result, list ->
            deferred.complete(PurchasesResult(result, list))
        }
        return deferred.await()
    }

    override fun launchPurchase(activity: Activity, details: ProductDetails, offerToken: String?): BillingResult {
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        if (offerToken != null) product.setOfferToken(offerToken)
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build())).build()
        return client.launchBillingFlow(activity, params)
    }

    override suspend fun acknowledge(purchaseToken: String): Any? =
        AcknowledgeStaleCoroutine(client, AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build())
}
