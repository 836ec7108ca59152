package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zaldeno.core.activity.MainActivity

/**
 * The WebView's client: serves https://bas.local/ (app assets) and https://bas.offline/ (the
 * downloaded build) locally, tells the splash when the page has loaded, shows the error page when
 * the main page fails, and reports a page whose script never became ready.
 */
class BasWebViewClient(
    private val host: Activity,
    private val context: Activity,
    private val pageLoaded: () -> Unit
) : WebViewClient() {

    private var loadedReported = false

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url
        return when (url.host) {
            "bas.local" -> WebViewFragment.assetLoader?.shouldInterceptRequest(url)
            "bas.offline" -> WebViewFragment.offlineAssetLoader?.shouldInterceptRequest(url)
            else -> null
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        AppLog.debug("[BasWebViewClient] Page started: $url")
    }

    override fun onPageFinished(view: WebView, url: String?) {
        AppLog.debug("[BasWebViewClient] Page finished: $url")
        if (!loadedReported) {
            loadedReported = true
            pageLoaded()
        }
        if (WebViewFragment.isWebViewAttachedAndVisible && url != null && url != ERROR_PAGE) {
            WebViewFragment.checkJsReady { ready -> if (!ready) (host as? MainActivity)?.handleJsNotReady() }
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (!request.isForMainFrame) return
        AppLog.warning("[BasWebViewClient] Page failed (${error.errorCode}): ${error.description}")
        view.loadUrl(ERROR_PAGE)
    }

    companion object {
        const val ERROR_PAGE = "file:///android_asset/error.html"
    }
}
