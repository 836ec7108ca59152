package unnamed

import android.os.Handler
import android.os.Looper
import com.zaldeno.core.webapp.WebAppInterface
import org.json.JSONObject

/** Page events from native parts: [dispatchEvent] sends the event with its key/value pairs. */
class JsBridge(private val webApp: WebAppInterface) {

    fun dispatchEvent(event: String, keyValues: Array<String>) {
        val data = JSONObject()
        for (i in 0 until keyValues.size - 1 step 2) data.put(keyValues[i], keyValues[i + 1])
        webApp.sendEvent(event, data.toString())
    }

    companion object {
        /** The host window gained or lost focus (from Activity.onWindowFocusChanged). */
        @JvmStatic
        fun windowFocusChanged(webApp: WebAppInterface?, hasFocus: Boolean) {
            webApp ?: return
            Handler(Looper.getMainLooper()).post(WindowFocusNotifier(JsBridge(webApp), hasFocus))
        }
    }
}
