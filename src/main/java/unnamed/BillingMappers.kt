package unnamed

import com.android.billingclient.api.m

/**
 * Converts billing library product details to app billing models.
 */

internal fun m.f.toOffer(): PlanInfo? {
    val phases = d.a.map { PricingPhaseInfo(it.b, it.a, it.c, it.d) }
    // Details with no pricing phases give no offer, and toProduct drops them.
    val firstPhase = phases.firstOrNull() ?: return null
    // Price fields come from the first phase. The trial is the first phase priced at zero micros,
    // if there is one. A null offer token becomes an empty string.
    return PlanInfo(
        productId = a,
        offerToken = b ?: "",
        offerId = c,
        formattedPrice = firstPhase.formattedPrice,
        priceCurrencyCode = firstPhase.currencyCode,
        price = firstPhase.priceMicros,
        billingPeriod = PlanInfo.parsePeriodOrNull(firstPhase.billingPeriod),
        freeTrialPeriod = phases.firstOrNull { it.priceMicros == 0L }?.let { PlanInfo.parsePeriodOrNull(it.billingPeriod) },
    )
}

internal fun m.toProduct(): ProductInfo {
    // A null offer list maps to empty, and any type other than inapp is treated as subs.
    return ProductInfo(
        id = c,
        title = f,
        offers = (j ?: emptyList()).mapNotNull { it.toOffer() },
        productType = if (d == "inapp") "inapp" else "subs",
        price = a()?.let { PriceInfo(it.a!!, it.b, it.c!!) },
    )
}
