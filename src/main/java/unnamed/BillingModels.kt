package unnamed

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/** A store product as BillingMappers gives it: its plans, type ("subs" or "inapp") and one-time price. */
class ProductInfo(
    val id: String,
    val title: String,
    val offers: List<PlanInfo>,
    val productType: String,
    val price: PriceInfo?,
)

/** A one-time product's price. */
class PriceInfo(val formattedPrice: String, val priceMicros: Long, val currencyCode: String)

/** One pricing phase of a subscription offer. */
class PricingPhaseInfo(val formattedPrice: String, val currencyCode: String, val priceMicros: Long, val billingPeriod: String)

/** Makes the deferred that a billing listener completes (AcknowledgeStaleCoroutine). */
object DeferredResults {
    fun create(): CompletableDeferred<Any?> = CompletableDeferred()
}

suspend fun <T> Deferred<T>.awaitResult(): T = await()

/** Completes its deferred with the store's answer to an acknowledgement. */
class AcknowledgeListener : AcknowledgePurchaseResponseListener {
    lateinit var deferred: CompletableDeferred<Any?>

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        deferred.complete(billingResult)
    }
}
