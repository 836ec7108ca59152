package unnamed

import android.app.Activity
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

/**
 * Installs the page's message channel `BASBridge` (window.BASBridge.postMessage(json)) beside the
 * BAS interface, where the WebView supports web message listeners.
 */
object JsBridgeInstaller {
    const val NAME = "BASBridge"

    @JvmStatic
    fun install(activity: Activity, webView: WebView, handler: BridgeMessageHandler, errorHandler: BridgeErrorHandler) {
        try {
            if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                errorHandler.onError(UnsupportedOperationException("Web message listeners are not supported"))
                return
            }
            WebViewCompat.addWebMessageListener(webView, NAME, setOf("*"), handler)
        } catch (e: Exception) {
            errorHandler.onError(e)
        }
    }
}
