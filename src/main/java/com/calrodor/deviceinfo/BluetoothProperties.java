package com.calrodor.deviceinfo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether there is Bluetooth (and Bluetooth LE), its state and the adapter's name. The name is
 * left out while the connect permission is not granted.
 */
final class BluetoothProperties {
    private BluetoothProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        final BluetoothManager manager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        result.put("supported", adapter != null);
        result.put("leSupported",
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        if (adapter != null) {
            SafeValues.put(result, "enabled", adapter::isEnabled);
            SafeValues.put(result, "state", adapter::getState);
            SafeValues.put(result, "name", adapter::getName);
        }
        return result;
    }
}
