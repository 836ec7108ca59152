package unnamed

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps navigation inside the WebView for https pages (and http ones only when allowInsecure);
 * any other link is not loaded.
 */
class SafeWebViewClient(private val allowInsecure: Boolean) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val scheme = request.url.scheme?.lowercase()
        val allowed = scheme == "https" || (allowInsecure && scheme == "http")
        if (!allowed) AppLog.warning("Blocked navigation to ${request.url}")
        return !allowed
    }
}
