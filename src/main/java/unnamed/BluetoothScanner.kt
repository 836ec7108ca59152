package unnamed

import android.bluetooth.BluetoothManager
import android.content.Context

/** Scans for Bluetooth LE devices and hands each named one to its listener (through [BleScanCallback]). */
class BluetoothScanner(context: Context) {

    fun interface Listener {
        fun onDeviceFound(rssi: Int, name: String, address: String)
    }

    private val manager = context.getSystemService(BluetoothManager::class.java)
    private val callback = BleScanCallback(this)
    private var listener: Listener? = null

    /** False when there is no Bluetooth LE scanner or no permission to scan. */
    fun start(listener: Listener): Boolean {
        this.listener = listener
        return try {
            val scanner = manager?.adapter?.bluetoothLeScanner ?: return false
            scanner.startScan(callback)
            true
        } catch (e: SecurityException) {
            AppLog.warning("[BluetoothScanner] No permission to scan: ${e.message}")
            false
        }
    }

    fun stop() {
        try {
            manager?.adapter?.bluetoothLeScanner?.stopScan(callback)
        } catch (e: SecurityException) {
            AppLog.warning("[BluetoothScanner] No permission to stop the scan: ${e.message}")
        }
    }

    companion object {
        @JvmStatic
        fun restart(scanner: BluetoothScanner) {
            scanner.stop()
            scanner.listener?.let { scanner.start(it) }
        }

        @JvmStatic
        fun listener(scanner: BluetoothScanner): Listener? = scanner.listener
    }
}
