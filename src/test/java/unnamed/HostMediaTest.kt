package unnamed

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.zaldeno.core.webapp.BASInterface.AudioStates
import com.zaldeno.core.webapp.BASInterface.AudioTypes
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The host's sounds, sensors and location, as the bridge's audio, listen and location methods reach them. */
@RunWith(RobolectricTestRunner::class)
class HostMediaTest {
    private val host = Robolectric.buildActivity(WebAppHost::class.java).setup().get()
    private val a = "http://sounds.test/a.mp3"
    private val b = "http://sounds.test/b.mp3"

    @Test
    fun twoSoundsPlayPauseResumeFadeAndKeepTheirOwnVolumeAndState() {
        listOf(a, b).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(60_000, 0)) }
        assertTrue(host.hostAudio.play(a, AudioTypes.EFFECT, HostAudio.SoundSettings(volume = 80)) {})
        assertTrue(host.hostAudio.play(b, AudioTypes.BACKGROUND, HostAudio.SoundSettings()) {})

        assertTrue(host.pauseSound(a))
        assertEquals(AudioStates.PAUSED, host.getAudioState(a))
        assertEquals(AudioStates.PLAYING, host.getAudioState(b))
        assertTrue(host.resumeSound(a))
        assertEquals(AudioStates.PLAYING, host.getAudioState(a))

        host.setVolume(a, 30)
        host.fadeOutSound(b, 200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(30, host.getVolume(a))
        assertEquals(AudioStates.STOPPED, host.getAudioState(b))
        assertTrue(host.isRunning(a))
        assertFalse(host.isRunning(b))
    }

    @Test
    fun anUnknownTrackHasNoStateAndCantBePausedOrResumed() {
        var failed = false
        assertFalse(host.hostAudio.play("missing.mp3", AudioTypes.EFFECT, HostAudio.SoundSettings()) { failed = true })
        assertTrue(failed)
        assertEquals(AudioStates.IDLE, host.getAudioState("never.mp3"))
        assertFalse(host.pauseSound("never.mp3"))
        assertFalse(host.resumeSound("never.mp3"))
    }

    @Test
    fun theAccelerometerSendsReadingsAndAnUnknownSensorIsRefused() {
        val sensorManager = host.getSystemService(SensorManager::class.java)
        val accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)
        val readings = mutableListOf<JSONObject>()
        assertFalse(host.hostSensors.watch("gyroscope") { readings.add(it) })
        assertTrue(host.hostSensors.watch("accelerometer") { readings.add(it) })

        val event = org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(1f, 0f, 9.8f)).build()
        shadowOf(sensorManager).sendSensorEventToListeners(event)
        assertEquals(1.0, readings.single().getJSONObject("response").getDouble("x"), 0.001)

        host.ignoreAll()
        assertFalse(host.isRunning("accelerometer"))
    }

    @Test
    fun locationNeedsThePermissionAndIsKeptUntilReset() {
        assertEquals("permission", JSONObject(host.resolveLocationInfo()).getString("reason"))

        shadowOf(host.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = host.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.2; longitude = 16.4; time = 1 })
        assertEquals(48.2, JSONObject(host.resolveLocationInfo()).getDouble("latitude"), 0.001)

        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = 0.1; time = 2 })
        assertEquals(48.2, JSONObject(host.resolveLocationInfo()).getDouble("latitude"), 0.001)
        host.resetLocationInfo()
        assertEquals(51.5, JSONObject(host.resolveLocationInfo()).getDouble("latitude"), 0.001)
    }
}
