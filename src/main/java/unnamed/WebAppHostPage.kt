package unnamed

import android.webkit.WebSettings
import com.zaldeno.core.webapp.WebAppInterface

// What the bridge asks of its host about the page in the WebView.

/** Runs a script in the page (on the UI thread). */
fun WebAppHost.runJavascript(javascript: String) {
    runOnUiThread { WebViewFragment.preloadedWebView?.evaluateJavascript(javascript, null) }
}

/** Whether the WebView may answer from its HTTP cache (LOAD_DEFAULT) instead of always asking the server. */
fun WebAppHost.setIncludeServerTrafficInCache(include: Boolean) {
    RemoteConfig.putBoolean("include_server_traffic_in_cache", include)
    runOnUiThread {
        WebViewFragment.preloadedWebView?.settings?.cacheMode =
            if (include) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_NO_CACHE
    }
}

/** The page has shown its content: what waited for it (deep links, taps, paywall, resume) is delivered. */
fun WebAppHost.onContentLoaded(webAppInterface: WebAppInterface) {
    runOnUiThread {
        WebViewFragment.processPendingDeepLinks(this)
        WebViewFragment.resumeAppIfReady()
    }
}

/** Plays a page sound; on failure the page's [onFailure] script runs. */
fun WebAppHost.playSound(file: String, onFailure: String, type: Int, settings: HostAudio.SoundSettings): Boolean =
    hostAudio.play(file, type, settings) { if (onFailure.isNotBlank()) runJavascript(onFailure) }

/** Starts sending a sensor's readings to the page; an unknown sensor gets a failure reply for "listen". */
fun WebAppHost.watch(sensor: String) {
    val started = hostSensors.watch(sensor) { event -> runJavascript("(() => handleBasResponse($event))()") }
    if (!started) {
        runJavascript("(() => DEFAULT.RESPONSE_HANDLER.reportFailureDetail(\"listen\", \"unknown_sensor\", ${org.json.JSONObject.quote(sensor)}))()")
    }
}
