/*
 * Receives JSON messages the page posts on the WebView message channel and turns each known
 * "action" into one call on the WebAppInterface's native callbacks. onPostMessage only unwraps the
 * message text; handle parses it, dispatches it and reports whether anything ran.
 */
package unnamed

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import com.zaldeno.core.webapp.WebAppInterface
import org.json.JSONObject

/**
 * Messages the page posts on BASBridge: {"action": "showBanner" | "showSmallBanner" | "hideBanner" |
 * "setBackgroundColor" (with "value": "#RRGGBB") | "enterFullscreen" | "exitFullscreen"}.
 */
class BridgeMessageHandler(private val webAppInterface: WebAppInterface) : WebViewCompat.WebMessageListener {

    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy
    ) {
        // A message without string data is dropped here, and the result of handle is discarded
        // because the page gets no reply.
        handle(message.data ?: return)
    }

    /** Runs one message; false when it is not one of the actions above. */
    fun handle(data: String): Boolean {
        // Malformed JSON is logged and answered with false instead of thrown, so a bad message
        // never reaches the callbacks.
        val json = try { JSONObject(data) } catch (e: Exception) {
            AppLog.warning("[BridgeMessageHandler] Not a JSON message: $data")
            return false
        }
        val callbacks = webAppInterface.nativeCallbacks
        // optString yields an empty string when "action" is absent, which falls to the else
        // branch; a setBackgroundColor message without "value" likewise passes an empty string on.
        when (json.optString("action")) {
            "showBanner" -> callbacks.showBanner()
            "showSmallBanner" -> callbacks.showSmallBanner()
            "hideBanner" -> callbacks.hideBanner()
            "setBackgroundColor" -> callbacks.setBackgroundColor(json.optString("value"))
            "enterFullscreen" -> callbacks.enterFullscreen()
            "exitFullscreen" -> callbacks.exitFullscreen()
            else -> {
                AppLog.warning("[BridgeMessageHandler] Unknown action in $data")
                return false
            }
        }
        return true
    }
}
