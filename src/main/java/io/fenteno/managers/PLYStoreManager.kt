package io.fenteno.managers

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.State
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer

/** The store side: Play Billing for purchases and restores, and the store's state. */
object PLYStoreManager {
    /** Where the Play Store redeems promo codes. */
    const val promoCodeUrl = "https://play.google.com/redeem"
    var contentId: String? = null
    var state: State? = null
        private set
    private var purchaseCallback: ((PLYError?) -> Unit)? = null

    fun updateState(state: State) {
        PLYLogger.internalLog("Store state: $state")
        this.state = state
    }

    /** Buys the plan's subscription (with the offer when the store has it); null in the callback means bought. */
    fun purchase(activity: Activity, plan: PLYPlan, offer: PLYPromoOffer?, callback: (PLYError?) -> Unit) = connect(activity, callback) { client ->
        val product = QueryProductDetailsParams.Product.newBuilder().setProductId(plan.productId).setProductType(BillingClient.ProductType.SUBS).build()
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()) { _, details ->
            val productDetails = details.firstOrNull()
            val offers = productDetails?.subscriptionOfferDetails.orEmpty()
            val offerToken = (offers.firstOrNull { it.offerId == offer?.storeOfferId } ?: offers.firstOrNull())?.offerToken
            if (productDetails == null || offerToken == null) {
                client.endConnection()
                callback(PLYError.Billing("Product ${plan.productId} is not in the store"))
                return@queryProductDetailsAsync
            }
            purchaseCallback = { error -> client.endConnection(); callback(error) }
            val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build()
            val launch = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
            if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
                purchaseCallback = null
                client.endConnection()
                callback(PLYError.Billing("Purchase could not start (${launch.responseCode})"))
            }
        }
    }

    /** The product ids of the user's active subscriptions. */
    fun restore(context: Context, callback: (List<String>, PLYError?) -> Unit) = connect(context, { callback(emptyList(), it) }) { client ->
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) { result, purchases ->
            client.endConnection()
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                callback(purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.flatMap { it.products }, null)
            } else {
                callback(emptyList(), PLYError.Billing("Restore failed (${result.responseCode})"))
            }
        }
    }

    private fun connect(context: Context, onError: (PLYError) -> Unit, onReady: (BillingClient) -> Unit) {
        lateinit var client: BillingClient
        client = BillingClient.newBuilder(context)
            .setListener { result, purchases -> onPurchasesUpdated(client, result, purchases) }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    onReady(client)
                } else {
                    client.endConnection()
                    onError(PLYError.Billing("Store unavailable (${result.responseCode}): ${result.debugMessage}"))
                }
            }

            override fun onBillingServiceDisconnected() = Unit
        })
    }

    /** A purchase is told bought once the store has its acknowledgement (else the store refunds it). */
    private fun onPurchasesUpdated(client: BillingClient, result: BillingResult, purchases: List<Purchase>?) {
        val callback = purchaseCallback ?: return
        purchaseCallback = null
        val bought = purchases.orEmpty().firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (result.responseCode != BillingClient.BillingResponseCode.OK || bought == null) {
            return callback(PLYError.Billing("Purchase not completed (${result.responseCode})"))
        }
        if (bought.isAcknowledged) return callback(null)
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(bought.purchaseToken).build()) { ack ->
            callback(if (ack.responseCode == BillingClient.BillingResponseCode.OK) null else PLYError.Billing("Purchase not acknowledged (${ack.responseCode})"))
        }
    }
}
