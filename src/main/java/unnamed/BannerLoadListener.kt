package unnamed

import android.widget.LinearLayout
import com.zaldeno.core.activity.MainActivity

/** Shows the medium banner once it has loaded, if the page still asks for it. */
class BannerLoadListener(private val activity: MainActivity, private val container: LinearLayout) : BannerAd.Listener {
    override fun onAdLoaded(banner: BannerAd) {
        if (MainActivity.getLastBannerAction(activity) == "show_medium" && activity.isSafeToShowBanner()) banner.showIn(container)
    }

    override fun onAdFailedToLoad(banner: BannerAd, error: LoadError) {
        AppLog.debug("[MainActivity] Medium banner failed to load: ${error.message}")
    }
}
