/*
 * Logs an analytics event, passes it with its bundle to WebAppInterface.sendEvent, and answers the
 * web app under triggerEvent with either the event name or a failure message.
 */
package com.zaldeno.core.webapp

import android.os.Bundle
import unnamed.AppLog

class TriggerEventCoroutine(
    private val event: String,
    private val webApp: WebAppInterface,
    private val bundle: Bundle,
) {

    fun run() {
        AppLog.info("Triggering analytics event: $event")
        if (WebAppInterface.sendEvent(webApp, event, bundle)) {
            webApp.sendValue("triggerEvent", event)
        } else {
            webApp.reportFailure("triggerEvent", "bas_ event names must match [a-z0-9_]{1,100}")
        }
    }
}
