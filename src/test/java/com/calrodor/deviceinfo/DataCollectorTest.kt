/*
 * Robolectric tests of DataCollector. Each test initializes it with the application, creates an
 * activity, registers a custom property, and uses the collect helper to pump the main looper until
 * the callback delivers the JSON. The assertions then read its DATA and INFO groups. The first
 * test checks the groups filled from the device and from the property. The second checks that an
 * empty key, an already destroyed activity and a throwing property still lead to a callback, with
 * the failure recorded under errors.
 */
package com.calrodor.deviceinfo

import android.app.Activity
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DataCollectorTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Starts the collection and runs the main looper until the callback has the JSON. */
    private fun collect(collector: DataCollector): JSONObject {
        var received: JSONObject? = null
        collector.registerCallback { received = it }
        collector.collectStats()
        // This is a 30 s cap: if the callback never fires, the loop ends and the !! below throws,
        // so the test fails instead of hanging.
        val deadline = System.currentTimeMillis() + 30_000
        while (received == null && System.currentTimeMillis() < deadline) {
            // Advances the main looper's clock 100 ms at a time so posted and delayed work runs;
            // the short sleep gives work on other threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return received!!
    }

    @Test
    fun collectStats_givesDeviceGroupsAndCustomPropertyToCallback() {
        DataCollector.init(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // The shadow sensor manager gets one accelerometer, which the first sensors entry must
        // then report by type.
        shadowOf(app.getSystemService(SensorManager::class.java))
            .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val collector = DataCollector("abc-123")
        collector.registerCustomProperty(object : CustomProperties {
            override fun getPropertyName() = "account"
            override fun getProperties(): Any = JSONObject().put("plan", "free")
        })

        val result = collect(collector)
        // The activity is alive during the whole collection and is destroyed only afterwards,
        // unlike in the second test.
        activity.destroy()

        val data = result.getJSONObject(DataCollector.DATA)
        assertEquals(Build.MODEL, data.getJSONObject("build").getString("model"))
        val buildVersion = data.getJSONObject("buildVersion")
        assertEquals(Build.VERSION.SDK_INT.toString(), buildVersion.getString("sdkInt"))
        // Build.VERSION appears under camelCase keys, and no sdk key is expected next to sdkInt.
        assertFalse(buildVersion.has("sdk"))
        assertEquals(Sensor.TYPE_ACCELEROMETER, data.getJSONArray("sensors").getJSONObject(0).getInt("type"))
        assertEquals(app.resources.displayMetrics.widthPixels, data.getJSONObject("display").getInt("widthPixels"))
        assertTrue(data.getJSONObject("web").has("userAgent"))
        assertEquals(MdnsLoader.SERVICE_TYPE, data.getJSONObject("mdns").getString("serviceType"))
        assertTrue(data.has("gpu"))
        // The custom property's JSON is stored in DATA under the name that getPropertyName
        // returns.
        assertEquals("free", data.getJSONObject("account").getString("plan"))
        val info = result.getJSONObject(DataCollector.INFO)
        assertEquals("abc-123", info.getString("dataCollectorKey"))
        assertEquals(app.packageName, info.getString("applicationId"))
    }

    @Test
    fun collectStats_withEmptyKeyNoActivityAndFailingCustomProperty_stillCallsBack() {
        DataCollector.init(app)
        // The activity is destroyed before collection starts, so none is live while the collector
        // runs.
        Robolectric.buildActivity(Activity::class.java).setup().destroy()
        val collector = DataCollector("")
        collector.registerCustomProperty(object : CustomProperties {
            override fun getPropertyName() = "account"
            override fun getProperties(): Any = throw JSONException("unreadable")
        })

        val result = collect(collector)

        assertEquals("", result.getJSONObject(DataCollector.INFO).getString("dataCollectorKey"))
        val data = result.getJSONObject(DataCollector.DATA)
        assertTrue(data.has("memory"))
        // With no live activity, the web, gpu and mdns groups must be absent, while memory and
        // native still appear.
        assertFalse(data.has("web") || data.has("gpu") || data.has("mdns"))
        // The JSONException thrown by getProperties doesn't stop the callback; its message ends up
        // in the errors array.
        assertTrue(data.getJSONArray("errors").getString(0).contains("unreadable"))
        assertTrue(data.has("native"))
    }
}
