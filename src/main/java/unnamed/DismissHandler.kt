package unnamed

import io.fenteno.ext.presentation.PLYPresentationOutcome

/** The paywall SDK's default dismiss handler once a deep link was not its own (13): it only logs. */
class DismissHandler(private val kind: Int) : (PLYPresentationOutcome?) -> Unit {
    override fun invoke(outcome: PLYPresentationOutcome?) {
        AppLog.debug("Paywall dismissed: $outcome")
    }
}
