/*
 * Turns BLE scan callbacks into listener events: a failed scan is logged and
 * BluetoothScanner.restart is called, while a result is named from its scan record, else from its
 * device, and only non-blank names are reported with RSSI and address.
 */
package unnamed

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log

class BleScanCallback(private val scanner: BluetoothScanner) : ScanCallback() {
    override fun onScanFailed(errorCode: Int) {
        val message = "Bluetooth scan failed with error code: $errorCode"
        Log.e("BAS (ZaldeNo)", message)
        BluetoothScanner.restart(scanner)
    }

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        result ?: return
        val device = result.device
        if (device != null) {
            var name = result.scanRecord?.deviceName
            if (result.scanRecord == null || name == null) {
                try {
                    // A SecurityException here is swallowed, so the name stays null and the result
                    // is dropped.
                    name = device.name
                } catch (e: SecurityException) {
                }
            }
            if (name != null && !name.isBlank()) {
                BluetoothScanner.listener(scanner)?.onDeviceFound(result.rssi, name, device.address)
            }
        }
    }
}
