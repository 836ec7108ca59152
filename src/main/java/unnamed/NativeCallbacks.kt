package unnamed

/**
 * The page's requests for the native window (banner, background colour, fullscreen), handed to the
 * listeners that WebViewFragment registers.
 */
class NativeCallbacks {
    fun showBanner() = WebViewFragment.onBannerShowListeners.toList().forEach { it() }
    fun showSmallBanner() = WebViewFragment.onSmallBannerShowListeners.toList().forEach { it() }
    fun hideBanner() = WebViewFragment.onBannerHideListeners.toList().forEach { it() }
    fun setBackgroundColor(hexColor: String) = WebViewFragment.onSetBackgroundColorListeners.toList().forEach { it(hexColor) }
    fun enterFullscreen(): Boolean = WebViewFragment.onEnterFullscreenListeners.toList().all { it() }
    fun exitFullscreen(): Boolean = WebViewFragment.onExitFullscreenListeners.toList().all { it() }
}
