/*
 * Logs an analytics event with its JSON data, which is used nowhere else here, passes the event
 * and bundle to WebAppInterface.sendEvent, and answers under triggerEventWithData with the event
 * name or a failure.
 */
package com.zaldeno.core.webapp

import android.os.Bundle
import unnamed.AppLog

class TriggerEventWithDataCoroutine(
    private val event: String,
    private val jsonData: String,
    private val webApp: WebAppInterface,
    private val bundle: Bundle,
) {

    fun run() {
        AppLog.info("Triggering analytics event: $event with data: $jsonData")
        if (WebAppInterface.sendEvent(webApp, event, bundle)) {
            webApp.sendValue("triggerEventWithData", event)
        } else {
            webApp.reportFailure("triggerEventWithData", "bas_ event names must match [a-z0-9_]{1,100}")
        }
    }
}
