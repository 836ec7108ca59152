package com.zaldeno.core.webapp

import org.json.JSONObject
import unnamed.AppEventQueue

// The app events of the page's purchases and subscriptions (PurchaseCoroutine, SubscribeCoroutine),
// each with the ids the page gave; the replies to the page are sent apart.

internal fun WebAppInterface.applyPurchaseResult(response: JSONObject, ids: JSONObject) =
    AppEventQueue.logEvent(host, "bas_purchase_completed", JSONObject(ids.toString()).put("order_id", response.opt("order_id")))

internal fun WebAppInterface.reportPurchaseError(error: Throwable, ids: JSONObject) =
    AppEventQueue.logEvent(host, "bas_purchase_failed", JSONObject(ids.toString()).put("error", error.message ?: error.javaClass.simpleName))

internal fun WebAppInterface.recordSubscribeSuccess(orderData: JSONObject, ids: JSONObject) =
    AppEventQueue.logEvent(host, "bas_subscription_started", JSONObject(ids.toString()).put("order_id", orderData.opt("order_id")))

internal fun WebAppInterface.recordSubscribeFailure(error: Throwable, ids: JSONObject) =
    AppEventQueue.logEvent(host, "bas_subscription_failed", JSONObject(ids.toString()).put("error", error.message ?: error.javaClass.simpleName))
