// Stand-in for the ad network SDK's interstitial loading internals that InterstitialLoadCallback
// (a piece of that SDK) names: the loader, the loaded ad, its response and event reporting. Loads go
// to the AdNetwork stand-in.
package unnamed

import android.app.Activity
import android.graphics.Color
import java.util.UUID
import java.util.concurrent.Executor

interface AsyncCallback {
    fun onSuccess(result: Any?)
    fun onFailure(throwable: Throwable)
}

interface LoadListener {
    fun onLoaded(ad: LoadedAd)
    fun onLoadFailed()
}

object Flags {
    @JvmField val INTERSTITIAL_EVENTS = AdFlags.Flag(false)
    @JvmField val LOG_LOAD_FAILURES = AdFlags.Flag(true)
}

object LoggingFlags {
    @JvmField val EVENT_LOGGER_ENABLED = Setting(AdFlags.Flag(false))

    class Setting(private val flag: AdFlags.Flag) {
        fun value(): Any = flag.get()
    }
}

class LoaderConfig(@JvmField val adUnitId: String)

class ResponseSettings {
    @JvmField var loaderConfig: LoaderConfig? = null
    @JvmField var adSettings: Any? = null
}

/** A loaded ad with the request and the response it came from. */
open class LoadedAd(adUnitId: String) {
    class Request(@JvmField val requestId: String)
    class ResponseInfo(@JvmField val responseId: String)
    class Config(@JvmField val settings: ResponseSettings)
    class Response(@JvmField val config: Config)

    @JvmField val request = Request(UUID.randomUUID().toString())
    @JvmField val responseInfo = ResponseInfo(adUnitId + ":" + UUID.randomUUID())
    @JvmField val response = Response(Config(ResponseSettings()))
    @JvmField var prepared = false

    fun prepare() { prepared = true }
}

class LoadedInterstitial(adUnitId: String) : LoadedAd(adUnitId) {
    fun show(activity: Activity, onPaidEvent: (Long, String) -> Unit, onDismissed: () -> Unit) =
        AdNetwork.showFullScreen(activity, "Ad", Color.rgb(0x6A, 0x1B, 0x9A), onPaidEvent, onDismissed)
}

class AdLoadException(@JvmField val error: LoadError) : Exception(error.message)

object ErrorMapper {
    @JvmStatic
    fun fromThrowable(throwable: Throwable, errorContext: String?): LoadError =
        (throwable as? AdLoadException)?.error ?: LoadError(AdNetwork.ERROR_INTERNAL, "${throwable.message} ($errorContext)")
}

class ResponseHandler(val state: State, val listener: AdListenerDelegate) {
    class State(@JvmField val errorContext: String?)
}

/** One load event as the SDK reports it. */
class EventBuilder {
    private val event = LinkedHashMap<String, Any?>()
    fun setSuccess(success: Boolean) { event["success"] = success }
    fun setRequestId(id: String?) { event["request_id"] = id }
    fun setResponseId(id: String?) { event["response_id"] = id }
    fun setError(error: LoadError?) { event["error_code"] = error?.code }
    fun setThrowable(throwable: Throwable?) { event["error"] = throwable?.message }
    fun build(): Map<String, Any?> = LinkedHashMap(event)
}

class EventReporter {
    fun report(event: Map<String, Any?>) = AppLog.debug("[ads] load event $event")
}

class EventLogger {
    private val events = ArrayList<Map<String, Any?>>()
    private var requestId: String? = null
    private var responseId: String? = null
    private var error: LoadError? = null
    fun setRequestId(id: String?) { requestId = id }
    fun setResponseId(id: String?) { responseId = id }
    fun setError(error: LoadError?) { this.error = error }
    fun addEvent(builder: EventBuilder) { events += builder.build() }
    fun flush() {
        events.forEach { AppLog.debug("[ads] request $requestId response $responseId error ${error?.code}: $it") }
        events.clear()
    }
}

object AdLog {
    @JvmStatic fun log(message: String, throwable: Throwable?) = AppLog.warning("[ads] $message", throwable)
}

object FailureTracker {
    @JvmStatic fun record(where: String, code: Int, throwable: Throwable?) = AppLog.warning("[ads] $where failed with code $code", throwable)
}

/** Loads one interstitial for an ad unit through InterstitialLoadCallback. */
class InterstitialAdLoader(adUnitId: String) {
    @JvmField var currentLoad: Any? = null
    @JvmField val config = LoaderConfig(adUnitId)
    @JvmField var adSettings: Any? = null
    @JvmField val executor: Executor = Executor { it.run() }
    @JvmField val eventReporter = EventReporter()

    fun load(listener: LoadListener, handler: ResponseHandler) {
        val callback = InterstitialLoadCallback(this, listener, null, EventBuilder(), handler)
        synchronized(this) { currentLoad = callback }
        AdNetwork.request(config.adUnitId) { error ->
            if (error == null) callback.onSuccess(LoadedInterstitial(config.adUnitId)) else callback.onFailure(AdLoadException(error))
        }
    }
}
