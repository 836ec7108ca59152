package com.calrodor.deviceinfo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sensors with their vendor, type and ranges.
 */
final class SensorProperties {
    private SensorProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONArray result = new JSONArray();
        final SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return result;
        }
        for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
            final JSONObject item = new JSONObject();
            item.put("name", sensor.getName());
            item.put("vendor", sensor.getVendor());
            item.put("type", sensor.getType());
            item.put("version", sensor.getVersion());
            item.put("maximumRange", sensor.getMaximumRange());
            item.put("resolution", sensor.getResolution());
            item.put("power", sensor.getPower());
            result.put(item);
        }
        return result;
    }
}
