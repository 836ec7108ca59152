/*
 * Answers the page's location query as a JSON string. Permission is checked first on each call,
 * then the cached fix or the newest last-known fix of the enabled providers is reported.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import org.json.JSONObject

/** The device's last known location for the page, kept until reset. */
class HostLocation(private val context: Context) {
    private var cached: Location? = null

    /** {"available": true, "latitude", "longitude", "accuracy", "time"}, or {"available": false, "reason"}. */
    fun resolve(): String {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        // This check runs before the cache is read, so a cached fix is not returned once both
        // permissions are gone.
        if (!granted) return JSONObject().put("available", false).put("reason", "permission").toString()
        // The newest fix is kept by time, e.g. fixes at times 100 and 250 give the one at 250. A
        // null result leaves the cache empty, so the next call queries the providers again.
        val location = cached ?: context.getSystemService(LocationManager::class.java)?.let { manager ->
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }
        cached = location
        location ?: return JSONObject().put("available", false).put("reason", "unknown").toString()
        return JSONObject().put("available", true)
            .put("latitude", location.latitude).put("longitude", location.longitude)
            .put("accuracy", location.accuracy.toDouble()).put("time", location.time).toString()
    }

    fun reset() {
        cached = null
    }
}
