package unnamed

/** The result of the "onfocus" paywall request (3): it is only logged. */
class PaywallCallback(private val kind: Int) : () -> Unit {
    override fun invoke() {
        AppLog.debug("onfocus paywall request handled")
    }
}
