package unnamed

import android.hardware.SensorManager
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

@CrashGuarded
object DeviceInfoProvider {
    var sensorManager: SensorManager? = null
    var sensorListener: IndexingListener? = null
    var anonymousId: String? = null

    @Volatile
    var initialized = false
    val dispatcher = IndexingDispatcher()
    val firstLaunch = AtomicBoolean(true)
    val started = AtomicBoolean(false)

    @JvmStatic
    fun getAnonymousId(): String? {
        // Returns null while this object is listed as crashing.
        if (CrashShield.crashingObjects.contains(DeviceInfoProvider::class.java)) {
            return null
        }
        return try {
            // Created on the first call and then reused, so later calls return the same ID.
            if (anonymousId == null) {
                anonymousId = UUID.randomUUID().toString()
            }
            anonymousId
        } catch (e: Throwable) {
            // Failures give null instead of propagating.
            CrashShield.handleThrowable(DeviceInfoProvider::class.java, e)
            null
        }
    }
}
