package io.fenteno.models

/** A plan sold on a presentation; amounts in micros of [currency], periods in ISO-8601 (P1M). */
data class PLYPlan(
    val vendorId: String,
    val productId: String,
    val name: String,
    val amountMicros: Long,
    val currency: String,
    val period: String,
    val offer: PLYPromoOffer? = null
)

/** A store offer on a plan: its price and how long it lasts. */
data class PLYPromoOffer(
    val vendorId: String,
    val storeOfferId: String,
    val amountMicros: Long,
    val period: String,
    val duration: String
)

enum class PLYWebCheckoutProvider(val value: String) {
    STRIPE("stripe"), OTHER("other");

    val isSupported: Boolean get() = this == STRIPE

    companion object {
        fun from(value: String?): PLYWebCheckoutProvider = values().firstOrNull { it.value == value } ?: OTHER
    }
}
