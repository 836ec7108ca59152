package unnamed

import android.webkit.WebSettings

/** WebView settings that exist from Android 8 (API 26) on. */
object WebSettingsTuner {
    @JvmStatic
    fun applyTo(settings: WebSettings) {
        settings.safeBrowsingEnabled = true
    }
}
