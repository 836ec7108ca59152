package com.calrodor.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The USB functions the device has set up and in use ("mtp,adb" while USB debugging is on).
 */
final class UsbProperties {
    private UsbProperties() {
    }

    static Object getProperties() throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("config", SafeValues.systemProperty("sys.usb.config"));
        result.put("state", SafeValues.systemProperty("sys.usb.state"));
        return result;
    }
}
