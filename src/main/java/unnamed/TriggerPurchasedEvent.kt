package unnamed

import android.content.Context
import com.android.billingclient.api.ProductDetails
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.UUID

/** The purchased event of a native purchase, valued at the user's ARPU (PurchaseEventCoroutine). */
class TriggerPurchasedEvent(val context: Context, private val details: ProductDetails) {

    /** The purchased product's price in its currency, from the store's details; null without one. */
    fun fetchArpu(): Double? {
        val micros = details.oneTimePurchaseOfferDetails?.priceAmountMicros
            ?: details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.priceAmountMicros
        return micros?.takeIf { it > 0 }?.let { it / 1_000_000.0 }
    }

    /** The ARPU every user starts with (UserRegistrar's default). */
    fun estimateArpu(): Double = 1.0

    fun recordPurchase(arpu: Double) = PurchaseReporter.report(arpu, context)
}

/** Sends the purchased event with its value through PurchaseEventSender (backend, Firebase, retries), and Meta's StartTrial. */
object PurchaseReporter {
    fun report(arpu: Double, context: Context) {
        val entry = RetryQueue.Entry(UUID.randomUUID().toString(), arpu, System.currentTimeMillis(), 0, 0L)
        PurchaseEventSender(context, FirebaseAnalytics.getInstance(context)).send(ZaldeNo.scope, entry)
        MetaAttribution.trackStartTrial(arpu, context)
    }
}
