package unnamed

import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.ProductDetails
import com.google.firebase.analytics.FirebaseAnalytics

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

/** Logs the purchased event with its value. */
object PurchaseReporter {
    fun report(arpu: Double, context: Context) {
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, Bundle().apply {
            putDouble(FirebaseAnalytics.Param.VALUE, arpu)
        })
    }
}
