/*
 * Runs one native purchase and forwards its outcome to the web app interface. The same JSON
 * context of product, paywall and variant ids goes with both success and failure.
 */
package com.zaldeno.core.webapp

import org.json.JSONObject
import unnamed.HostActivity
import unnamed.NativeBillingManager

internal class PurchaseCoroutine(
    private val productId: String,
    private val paywallId: String,
    private val variantId: String,
    private val host: HostActivity,
    private val webAppInterface: WebAppInterface
) {
    suspend fun run() {
        val context = JSONObject()
            .put("product_id", productId)
            .put("paywall_id", paywallId)
            .put("variant_id", variantId)

        val result = NativeBillingManager.startPurchase(host, productId, paywallId, variantId)
        // On success the response is applied before it is sent back as text. On failure the error
        // is reported with the context, then as a plain purchase failure.
        result.onSuccess { response ->
            webAppInterface.applyPurchaseResult(response, context)
            webAppInterface.sendResult("purchase", response.toString())
        }.onFailure { throwable ->
            webAppInterface.reportPurchaseError(throwable, context)
            webAppInterface.reportFailure("purchase", throwable)
        }
    }
}
