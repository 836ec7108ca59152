package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.zaldeno.core.webapp.UUIDStorage
import io.fenteno.managers.PLYConfiguration
import java.io.IOException
import java.net.InetAddress
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

/**
 * The app core: its start-up sequence (StartSequence) and the state it leaves (started,
 * paywall SDK ready, ad SDKs ready), plus network helpers the start uses.
 */
object ZaldeNo {
    lateinit var appContext: Context
        private set

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val startMutex = Mutex()

    @Volatile private var started = false
    @Volatile private var fentenoReady = false
    @Volatile private var lifecycleObserverAdded = false
    @Volatile var mobileAdsInitialized = false
    @Volatile var appLovinInitialized = false

    /** Called by the Application before anything else: a new process starts with nothing started. */
    fun init(context: Context) {
        appContext = context.applicationContext
        started = false
        fentenoReady = false
        lifecycleObserverAdded = false
    }

    fun isStarted(): Boolean = started
    fun setStarted(value: Boolean) { started = value }

    /** The paywall SDK is configured. */
    fun markReady() { fentenoReady = true }
    fun isFentenoInitialized(): Boolean = fentenoReady

    fun isLifecycleObserverAdded(): Boolean = lifecycleObserverAdded
    fun markLifecycleObserverAdded() { lifecycleObserverAdded = true }
    fun isMobileAdsInitialized(): Boolean = mobileAdsInitialized
    fun isAppLovinInitialized(): Boolean = appLovinInitialized

    fun isOnline(context: Context): Boolean = NetworkProbe.snapshot(context).hasInternet

    /** The user's crash-reporting opt-out (key "crash_reporting_disabled"). */
    fun isCrashReportingDisabled(context: Context): Boolean = RemoteConfig.getBoolean("crash_reporting_disabled", false)

    /** The one device id shared by analytics and the paywall SDK. */
    fun getUserId(context: Context): String = AppConfig.getDeviceUuid(context)

    /** Resolves the hosts the start talks to (backend and paywall backend), so the first requests don't wait on DNS. */
    fun warmUpNetwork() {
        listOfNotNull(ServerConfig.metaString(appContext, "com.zaldeno.core.API_BASE_URL"), PLYConfiguration.baseUrl(appContext))
            .forEach { url ->
                try { InetAddress.getByName(URL(url).host) } catch (e: Exception) { AppLog.debug("[start] Warm-up of $url failed: ${e.message}") }
            }
    }

    /** Addresses found through DNS over HTTPS, by host name. */
    val dohAddresses = mutableMapOf<String, List<String>>()

    /**
     * Looks the paywall backend's host up through the DNS-over-HTTPS resolver named by meta DOH_URL
     * (JSON API); true when it answered with addresses.
     */
    fun tryDohFallback(): Boolean {
        val resolver = ServerConfig.metaString(appContext, "com.zaldeno.core.DOH_URL") ?: return false
        val host = URL(PLYConfiguration.baseUrl(appContext)).host
        return try {
            val connection = URL("$resolver?name=$host&type=A").openConnection()
            connection.setRequestProperty("Accept", "application/dns-json")
            val answer = JSONObject(connection.getInputStream().bufferedReader().use { it.readText() }).optJSONArray("Answer")
            val addresses = (0 until (answer?.length() ?: 0)).mapNotNull { answer!!.optJSONObject(it)?.optString("data") }
            if (addresses.isNotEmpty()) dohAddresses[host] = addresses
            addresses.isNotEmpty()
        } catch (e: Exception) {
            AppLog.warning("[start] DoH lookup of $host failed: ${e.message}")
            false
        }
    }

    /** Messages of failures that come from the connection, not from the SDK. */
    val connectivityErrorMatcher = Regex(
        "(?is).*(unable to resolve host|failed to connect|connection refused|connection reset|network is unreachable|software caused connection abort).*"
    )
    val networkErrorRegex = Regex("(?i)(UnknownHost|SocketTimeout|ConnectException|SSLHandshake|EAI_NODATA|ENETUNREACH|ECONNREFUSED|ECONNRESET)")

    fun isNetworkError(error: Throwable): Boolean =
        error is IOException || error.cause is IOException ||
            error.message?.let { connectivityErrorMatcher.matches(it) || networkErrorRegex.containsMatchIn(it) } == true

    /** A failure that isn't a crash: logged and sent as an analytics event. */
    fun reportError(context: Context, tag: String, error: Throwable) {
        AppLog.warning("[$tag] ${error.message}", error)
        FirebaseAnalytics.getInstance(context).logEvent("sdk_error", Bundle().apply {
            putString("tag", tag)
            putString("message", error.message?.take(100) ?: "")
        })
    }

    /** Signs the user out and forgets the stored user id. */
    fun signOut(context: Context) {
        FirebaseAuth.getInstance().signOut()
        UUIDStorage(context).set("")
    }

    /** Opens the store's subscription page for a product. */
    fun openSubscriptions(context: Context, productId: String) {
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions")
            .buildUpon().appendQueryParameter("sku", productId).appendQueryParameter("package", context.packageName).build()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
