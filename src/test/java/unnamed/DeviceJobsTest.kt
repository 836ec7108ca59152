/*
 * Checks two device-facing pieces under Robolectric: the notification channel of a foreground
 * service, and how a Bluetooth LE scanner filters results and recovers from failure. The scanner
 * test turns the shadow adapter on before starting. It then feeds results and a failure straight
 * into the single registered scan callback and reads back what reached the listener.
 */
package unnamed

import android.app.Application
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import androidx.test.core.app.ApplicationProvider
import com.zaldeno.core.webapp.ChooserGuardService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun theChooserGuardRunsInTheForegroundOnItsSilentChannel() {
        // Creating and starting the service once is enough for it to post its foreground
        // notification.
        val service = Robolectric.buildService(ChooserGuardService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("BAS_MEDIA_CHOOSER", notification.channelId)
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("BAS_MEDIA_CHOOSER")
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
    }

    @Test
    fun bleScanReportsNamedDevicesAndRestartsAfterAFailure() {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        val found = mutableListOf<String>()
        val scanner = BluetoothScanner(app)
        // The listener receives rssi, name and address; the test records them as name, address,
        // rssi.
        scanner.start { rssi, name, address -> found.add("$name $address $rssi") }
        val leScanner = shadowOf(adapter.bluetoothLeScanner)
        val callback = leScanner.scanCallbacks.single()

        val named = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("Band") }
        val unnamed = adapter.getRemoteDevice("00:11:22:33:44:66")
        callback.onScanResult(1, ScanResult(named, null, -40, 0L))
        // A device with no name set; its result must not reach the listener.
        callback.onScanResult(1, ScanResult(unnamed, null, -50, 0L))
        // Error code 2 from the scanner; afterwards the shadow scanner must still hold exactly one
        // callback, not zero and not a duplicate.
        callback.onScanFailed(2)

        assertEquals(listOf("Band 00:11:22:33:44:55 -40"), found)
        assertEquals(1, leScanner.scanCallbacks.size)
    }
}
