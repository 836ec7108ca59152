/*
 * Parses an SDK deep link into a kind and an id and starts the matching action, and refuses every
 * link until Fenteno has started.
 */
package io.fenteno.ext

import android.app.Activity
import android.net.Uri
import io.fenteno.billing.redemption.PLYRedemptionCoordinator
import io.fenteno.common.ActionsOrchestrator
import io.fenteno.common.fentenoScope
import io.fenteno.ext.presentation.PLYPresentationAction
import kotlinx.coroutines.launch

/**
 * The SDK's deep links, `<scheme>://ply/<kind>/<id>` (or a `/ply/<kind>/<id>` path):
 * placements/<id>, presentations/<id> and redeem/<receiptId>.
 */
object PLYDeeplinkManager {
    fun handle(uri: Uri, activity: Activity): Boolean {
        // When the host is ply, the path segments are used as they are. Otherwise everything up to
        // and including a ply segment is dropped: /x/ply/redeem/r1 gives [redeem, r1], and a path
        // without ply gives an empty list.
        val segments = if (uri.host == "ply") uri.pathSegments else uri.pathSegments.dropWhile { it != "ply" }.drop(1)
        if (segments.size != 2 || !Fenteno.isStarted) return false
        val (kind, id) = segments
        when (kind) {
            "placements" -> ActionsOrchestrator.post(PLYPresentationAction.OpenPlacement(id), null)
            "presentations" -> ActionsOrchestrator.post(PLYPresentationAction.OpenPresentation(id), null)
            "redeem" -> fentenoScope.launch { PLYRedemptionCoordinator().redeem(activity, id) }
            else -> return false
        }
        return true
    }

    /** A byte as two lower-case hex digits. */
    @JvmStatic fun hex(byte: Byte): String = "%02x".format(byte)
}
