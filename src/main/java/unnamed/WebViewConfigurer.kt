package unnamed

import android.webkit.WebView

/** The WebView's set-up that depends on the host: where the host restricts copying, text can't be long-pressed. */
object WebViewConfigurer {
    @JvmStatic
    fun configure(webView: WebView) {
        val restricted = (webView.context as? WebAppHost)?.areCopyAttemptsRestricted() == true
        webView.isLongClickable = !restricted
        webView.setOnLongClickListener { restricted }
    }
}
