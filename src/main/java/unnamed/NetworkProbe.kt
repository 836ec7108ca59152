package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL

/**
 * Tells whether the internet can really be reached: the active network must report internet, and the
 * backend must answer over HTTP. Blocking: call it off the main thread.
 */
object NetworkProbe {
    class Snapshot(val transport: String, val hasInternet: Boolean, val captive: Boolean)

    @JvmStatic
    fun snapshot(context: Context): Snapshot {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val caps = manager?.getNetworkCapabilities(manager.activeNetwork)
        val transport = when {
            caps == null -> "none"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
        return Snapshot(
            transport,
            caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true,
            caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL) == true
        )
    }

    @JvmStatic
    fun probe(context: Context): Boolean {
        if (!snapshot(context).hasInternet) return false
        val base = ServerConfig.baseUrl(context).ifEmpty { return true }
        return try {
            val connection = URL(base).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.requestMethod = "HEAD"
            try { connection.responseCode > 0 } finally { connection.disconnect() }
        } catch (e: Exception) {
            AppLog.debug("[NetworkProbe] Server not reachable: ${e.message}")
            false
        }
    }
}
