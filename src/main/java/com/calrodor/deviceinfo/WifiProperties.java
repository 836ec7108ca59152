package com.calrodor.deviceinfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-Fi state and the current connection. Android hides the network's name unless the app may
 * read the location.
 */
final class WifiProperties {
    private WifiProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        final WifiManager manager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return result;
        }
        SafeValues.put(result, "enabled", manager::isWifiEnabled);
        SafeValues.put(result, "state", manager::getWifiState);
        SafeValues.put(result, "5GHzBandSupported", manager::is5GHzBandSupported);
        SafeValues.put(result, "connection", () -> {
            final WifiInfo info = manager.getConnectionInfo();
            final JSONObject connection = new JSONObject();
            connection.put("ssid", info.getSSID());
            connection.put("bssid", info.getBSSID());
            connection.put("rssi", info.getRssi());
            connection.put("linkSpeed", info.getLinkSpeed());
            connection.put("frequency", info.getFrequency());
            return connection;
        });
        return result;
    }
}
