/*
 * Keeps process-wide sensor and indexing state and hands out an anonymous ID, which is a random
 * UUID created on the first request and reused after that. Because the getter is synchronized,
 * concurrent first calls share one ID. The getter returns null if the crash shield has disabled
 * the object or if generating the ID throws.
 */
package unnamed

import android.hardware.SensorManager
import com.facebook.appevents.codeless.ViewIndexer
import com.facebook.internal.instrument.crashshield.AutoHandleExceptions
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

@AutoHandleExceptions
object DeviceInfoProvider {
    var sensorManager: SensorManager? = null
    var sensorListener: ViewIndexer? = null
    private var anonymousId: String? = null

    @Volatile
    var initialized = false
    val dispatcher = IndexingDispatcher()
    val firstLaunch = AtomicBoolean(true)
    val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun getAnonymousId(): String? {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return null
        }
        return try {
            if (anonymousId == null) {
                anonymousId = UUID.randomUUID().toString()
            }
            anonymousId
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
            null
        }
    }
}
