package unnamed

import com.zaldeno.core.activity.DeepLinkActivity

/** After the deep link's interstitial: open the app, or just close (12). */
class AdCallback(private val kind: Int, private val activity: DeepLinkActivity) : () -> Unit {
    override fun invoke() {
        activity.launchMainOrFinish()
    }
}
