/*
 * Runs a subscription purchase requested by the web layer and reports the outcome back through
 * WebAppInterface. Invoking the object builds a JSON record of the five identifiers, awaits
 * BillingManager.subscribe, and then passes the result to either the success path
 * (recordSubscribeSuccess, then sendResult) or the failure path (recordSubscribeFailure, then
 * reportSubscribeError).
 */
package com.zaldeno.core.webapp

import org.json.JSONObject
import unnamed.BillingHost
import unnamed.BillingManager

internal class SubscribeCoroutine(
    private val productId:String,
    private val planId:String,
    private val offerId:String,
    private val paywallId:String,
    private val variantId:String,
    private val host: BillingHost,
    private val webAppInterface: WebAppInterface
) {
    suspend operator fun invoke() {
        subscribe()
    }

    private suspend fun subscribe() {
        /**
         * The coroutine implementation for subscribing the user from the web
         */
        val subscribedObject = JSONObject()
            .put("product_id", productId)
            .put("plan_id", planId)
            .put("offer_id", offerId)
            .put("paywall_id", paywallId)
            .put("variant_id", variantId)

        val result = BillingManager.subscribe(host, productId, planId, offerId, paywallId, variantId)

        if (result.isSuccess) {
            // A successful result is expected to carry a JSONObject; any other value type makes
            // this cast throw out of invoke.
            val orderData = result.getOrNull() as JSONObject
            webAppInterface.recordSubscribeSuccess(orderData, subscribedObject)
            val data = orderData.toString()
            webAppInterface.sendResult("subscribe", data)
        }

        // The failure path is keyed on the presence of an exception instead of an else branch.
        result.exceptionOrNull()?.let { error ->
            webAppInterface.recordSubscribeFailure(error, subscribedObject)
            webAppInterface.reportSubscribeError("subscribe", error)
        }
    }
}
