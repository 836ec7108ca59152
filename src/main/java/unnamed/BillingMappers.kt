package unnamed

import com.android.billingclient.api.ProductDetails

/**
 * Converts billing library product details to app billing models.
 */

internal fun ProductDetails.SubscriptionOfferDetails.toOffer(): PlanInfo? {
    val phases = pricingPhases.pricingPhaseList.map { PricingPhaseInfo(it.formattedPrice, it.priceCurrencyCode, it.priceAmountMicros, it.billingPeriod) }
    // Details with no pricing phases give no offer, and toProduct drops them.
    val firstPhase = phases.firstOrNull() ?: return null
    // Price fields come from the first phase. The trial is the first phase priced at zero micros,
    // if there is one. A null offer token or offer id (a base plan) becomes an empty string.
    return PlanInfo(
        planId = basePlanId,
        offerToken = offerToken ?: "",
        offerId = offerId ?: "",
        price = firstPhase.formattedPrice,
        currency = firstPhase.currencyCode,
        priceMicros = firstPhase.priceMicros,
        period = PlanInfo.parsePeriodOrNull(firstPhase.billingPeriod),
        trialPeriod = phases.firstOrNull { it.priceMicros == 0L }?.let { PlanInfo.parsePeriodOrNull(it.billingPeriod) },
    )
}

internal fun ProductDetails.toProduct(): ProductInfo {
    // A null offer list maps to empty, and any type other than inapp is treated as subs.
    return ProductInfo(
        id = productId,
        title = title,
        offers = (subscriptionOfferDetails ?: emptyList()).mapNotNull { it.toOffer() },
        productType = if (productType == "inapp") "inapp" else "subs",
        price = oneTimePurchaseOfferDetails?.let { PriceInfo(it.formattedPrice!!, it.priceAmountMicros, it.priceCurrencyCode!!) },
    )
}
