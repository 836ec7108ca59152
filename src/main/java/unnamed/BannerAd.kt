package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * One banner slot (medium, or small with [small]) for an ad unit: it loads a banner from the ad
 * network, keeps it until it is shown in the banner container, and reports its paid impression.
 */
class BannerAd(private val activity: Activity, private val adUnitId: String, private val small: Boolean) {

    /** Hears how a load ended. */
    interface Listener {
        fun onAdLoaded(banner: BannerAd)
        fun onAdFailedToLoad(banner: BannerAd, error: LoadError)
    }

    private val label = if (small) "Small banner" else "Banner"
    private var listener: Listener? = null
    private var view: PlaceholderAdView? = null
    private var loading = false
    private var loadedAt = 0L

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** A loaded banner is ready to be shown. */
    fun isDisplayed(): Boolean = view != null

    fun isLoading(): Boolean = loading

    /** Puts the loaded banner into [container], in place of what it held. */
    fun showIn(container: LinearLayout) {
        val banner = view ?: return
        (banner.parent as? ViewGroup)?.removeView(banner)
        container.removeAllViews()
        container.addView(banner, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /** Drops the loaded banner, so that the next load fetches a fresh one. */
    fun clear() {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
        loadedAt = 0L
    }

    fun resume() { view?.resume() }

    fun pause() { view?.pause() }

    fun destroy() {
        clear()
        listener = null
    }

    companion object {
        /** A banner kept longer than an hour is not shown any more. */
        const val STALE_AFTER_MS = 60 * 60 * 1000L

        @JvmStatic fun getLabel(banner: BannerAd): String = banner.label

        @JvmStatic fun getContext(banner: BannerAd): Context = banner.activity

        @JvmStatic fun isSmallBanner(banner: BannerAd): Boolean = banner.small

        fun isStale(banner: BannerAd): Boolean =
            banner.view != null && SystemClock.elapsedRealtime() - banner.loadedAt > STALE_AFTER_MS

        fun load(banner: BannerAd) {
            if (banner.loading) return
            banner.loading = true
            AppLog.debug("[BannerAd] ${banner.label} loading (${banner.adUnitId})")
            AdNetwork.request(banner.adUnitId) { error ->
                banner.loading = false
                if (error != null) {
                    AppLog.warning("[BannerAd] ${banner.label} failed to load: ${error.message}")
                    banner.listener?.onAdFailedToLoad(banner, error)
                    return@request
                }
                val color = if (banner.small) Color.rgb(0x00, 0x69, 0x5C) else Color.rgb(0x28, 0x35, 0x93)
                banner.view = PlaceholderAdView(banner.activity, "Ad", color).apply {
                    minimumHeight = ((if (banner.small) 50 else 250) * resources.displayMetrics.density).toInt()
                    onPaidEvent = { valueMicros, currency -> CompositeCallback(25, banner).onPaidEvent(AdRevenue(valueMicros, currency)) }
                }
                banner.loadedAt = SystemClock.elapsedRealtime()
                banner.listener?.onAdLoaded(banner)
            }
        }
    }
}
