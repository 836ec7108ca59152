/*
 * Reads the sessions settings from the application's manifest meta-data. Each getter returns null
 * when its key is absent, so callers can tell "unset" from a real value. Nothing is fetched
 * remotely, so updateSettings does no work.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class FirebaseSessionsConfig(context: Context): SessionsConfig {

    @Suppress("DEPRECATION")
    private val metaData: Bundle = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData ?: Bundle.EMPTY

    override suspend fun updateSettings() {
        // This config isn't remotely configured, so there's nothing to fetch.
    }

    override fun sessionEnabled(): Boolean? =
        if (metaData.containsKey("firebase_sessions_enabled")) {
            metaData.getBoolean("firebase_sessions_enabled")
        } else null

    override fun sessionRestartTimeout(): Duration? =
        if (metaData.containsKey(TIMEOUT_KEY)) {
            // The value is read as whole seconds. For example, 1800 gives a Duration of 30
            // minutes.
            metaData.getInt(TIMEOUT_KEY).toDuration(DurationUnit.SECONDS)
        } else null

    override fun samplingRate(): Double? =
        if (metaData.containsKey("firebase_sessions_sampling_rate")) {
            metaData.getDouble("firebase_sessions_sampling_rate")
        } else null

    companion object {
        const val TIMEOUT_KEY = "firebase_sessions_sessions_restart_timeout"
    }

}
