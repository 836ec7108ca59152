/*
 * Connection listener that completes the given deferred with the billing setup response code, or
 * with -1 when the service disconnects.
 */
package unnamed

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CompletableDeferred

internal class BillingListener(private val deferred: CompletableDeferred<Int>) : BillingClientStateListener {
    /**
     * The -1 marks a disconnect. Completing an already completed deferred has no effect, so only
     * the first outcome is kept.
     */
    override fun onBillingServiceDisconnected() { deferred.complete(-1) }

    override fun onBillingSetupFinished(billingResult: BillingResult) { deferred.complete(billingResult.responseCode) }
}
