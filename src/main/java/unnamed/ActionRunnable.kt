package unnamed

import com.zaldeno.core.activity.DeepLinkActivity

/** Runs once the paywall a deep link opened is displayed: the deep-link screen closes (0, 1). */
class ActionRunnable(private val activity: DeepLinkActivity, private val kind: Int) : Runnable {
    override fun run() {
        AppLog.debug("Paywall displayed for deep link ($kind), closing DeepLinkActivity")
        if (!activity.isFinishing) activity.finish()
    }
}
