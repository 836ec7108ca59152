/*
 * Turns the callback-based acknowledgePurchase call into a suspend function by giving a listener a
 * deferred result and awaiting that deferred.
 */
package unnamed

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient

suspend fun AcknowledgeStaleCoroutine(client: BillingClient, params: AcknowledgePurchaseParams): Any? {
    val deferred = DeferredResults.create()
    val listener = AcknowledgeListener()
    listener.deferred = deferred
    client.acknowledgePurchase(params, listener)
    return deferred.awaitResult()
}
