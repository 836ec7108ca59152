/*
 * Keeps one SensorEventListener per watched sensor name in a map that watch, ignore, ignoreAll and
 * isWatching share. watch registers the listener with the SensorManager and records it, and ignore
 * removes and unregisters it. Each reading becomes a JSON "sensor" event with x, y and z, which
 * goes to the sink given at watch time.
 */
package unnamed

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.zaldeno.core.webapp.BASInterface.Sensors
import org.json.JSONObject

/** The device sensors the page listens to (BASInterface.Sensors); readings go to the page as "sensor" events. */
class HostSensors(context: Context) {
    private val manager = context.getSystemService(SensorManager::class.java)
    private val listeners = mutableMapOf<String, SensorEventListener>()

    /** Starts listening; false for a sensor name the page may not use or the device lacks. */
    fun watch(name: String, sink: (JSONObject) -> Unit): Boolean {
        // A name already watched returns true without registering again, so the first sink stays
        // in use.
        if (name in listeners) return true
        // Only the accelerometer name maps to a sensor type, and any other name returns false.
        val type = when (name) {
            Sensors.ACCELEROMETER -> Sensor.TYPE_ACCELEROMETER
            else -> return false
        }
        val sensor = manager?.getDefaultSensor(type) ?: return false
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                sink(JSONObject().put("event", "sensor").put("response", JSONObject()
                    .put("sensor", name).put("x", event.values[0].toDouble())
                    .put("y", event.values[1].toDouble()).put("z", event.values[2].toDouble())))
            }
            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
        }
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        listeners[name] = listener
        return true
    }

    fun ignore(name: String) {
        listeners.remove(name)?.let { manager?.unregisterListener(it) }
    }

    fun ignoreAll() {
        // The keys are copied first because ignore removes entries from this map during the loop.
        listeners.keys.toList().forEach { ignore(it) }
    }

    fun isWatching(name: String): Boolean = name in listeners
}
