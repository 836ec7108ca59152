/*
 * Restores purchases natively and sends the response back as restorePurchases, or reports the
 * failure.
 */
package com.zaldeno.core.webapp

import org.json.JSONObject
import unnamed.AppEventQueue
import unnamed.NativeBillingManager

internal class RestorePurchasesCoroutine(
    private val webAppInterface: WebAppInterface
) {
    suspend fun run() {
        val result = NativeBillingManager.restorePurchases()
        if (result.isSuccess) {
            val response = result.getOrThrow()
            // The analytics event is queued only when the response's restored flag is true;
            // org.json treats a missing flag as false.
            if (response.optBoolean("restored")) {
                AppEventQueue.logEvent(webAppInterface.host, "bas_purchase_restored", JSONObject())
            }
            webAppInterface.sendResult("restorePurchases", response.toString())
        }
        result.exceptionOrNull()?.let { throwable ->
            webAppInterface.reportFailure("restorePurchases", throwable)
        }
    }
}
