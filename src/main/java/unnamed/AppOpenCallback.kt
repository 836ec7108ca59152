package unnamed

import com.zaldeno.core.activity.OnFocusActivity

/** After the App Open ad (1): native billing opens the app, otherwise the onfocus paywall shows. */
class AppOpenCallback(private val useNative: Boolean, private val kind: Int, private val activity: OnFocusActivity) : () -> Unit {
    override fun invoke() {
        if (useNative) activity.launchMainAndFinish() else activity.showPaywallOverlay()
    }
}
