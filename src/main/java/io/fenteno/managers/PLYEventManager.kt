package io.fenteno.managers

import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYEventListener
import io.fenteno.ext.PLYLogger

/** Hands the SDK's events to the app's listener. */
object PLYEventManager {
    var listener: PLYEventListener? = null

    fun newEvent(event: PLYEvent) {
        PLYLogger.internalLog("Event $event")
        listener?.onEvent(event)
    }
}
