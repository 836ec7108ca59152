package unnamed

import android.net.Uri
import com.zaldeno.core.activity.DeepLinkActivity

/** Handles the deep link again once the paywall SDK had time to get ready (2). */
class RetryDeepLink(private val kind: Int, private val activity: DeepLinkActivity, private val uri: Uri) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        AppLog.debug("Retrying deep link $uri")
        activity.handleDeeplink(uri)
    }
}
