package unnamed

import com.zaldeno.core.activity.OnFocusActivity

/** Runs once the onfocus paywall is displayed over the app (17): the on-focus screen is closed. */
class PaywallOverlayAction(private val kind: Int, private val activity: OnFocusActivity) : Runnable {
    override fun run() {
        if (!activity.isFinishing) activity.finish()
    }
}
