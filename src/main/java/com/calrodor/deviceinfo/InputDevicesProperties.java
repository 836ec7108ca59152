/*
 * Walks the ids InputDevice reports and writes one JSON object per device that can still be looked
 * up, with its identification and capability fields.
 */
package com.calrodor.deviceinfo;

import android.view.InputDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The input devices attached (touch screen, keys, keyboards, game pads).
 */
final class InputDevicesProperties {
    private InputDevicesProperties() {
    }

    static Object getProperties() throws JSONException {
        final JSONArray result = new JSONArray();
        for (int id : InputDevice.getDeviceIds()) {
            final InputDevice device = InputDevice.getDevice(id);
            // A device removed between getDeviceIds and getDevice comes back null, and its id is
            // skipped.
            if (device == null) {
                continue;
            }
            final JSONObject item = new JSONObject();
            item.put("name", device.getName());
            item.put("vendorId", device.getVendorId());
            item.put("productId", device.getProductId());
            // sources is the raw InputDevice SOURCE_* bit mask, not split into names.
            item.put("sources", device.getSources());
            item.put("keyboardType", device.getKeyboardType());
            item.put("virtual", device.isVirtual());
            result.put(item);
        }
        return result;
    }
}
