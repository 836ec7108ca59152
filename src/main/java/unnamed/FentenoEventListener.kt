/*
 * Turns each paywall SDK event into one Firebase Analytics event, named by the SDK event's
 * lower-cased name after a fixed prefix.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYEventListener

/** Forwards the paywall SDK's events to Firebase Analytics as "fenteno_<event name>". */
class FentenoEventListener(private val context: Context) : PLYEventListener {
    override fun onEvent(event: PLYEvent) {
        val params = Bundle().apply {
            // Only the two opened events add an id; any other event is logged with an empty
            // bundle.
            when (event) {
                is PLYEvent.PlacementOpened -> putString("placement_id", event.placementId)
                is PLYEvent.PresentationOpened -> putString("presentation_id", event.presentationId)
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent("fenteno_" + event.name.lowercase(), params)
    }
}
