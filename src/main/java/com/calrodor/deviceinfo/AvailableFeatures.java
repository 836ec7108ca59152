package com.calrodor.deviceinfo;

import android.content.Context;
import android.content.pm.FeatureInfo;

import org.json.JSONArray;

/**
 * The names of the system features the device declares (camera, nfc, telephony, ...).
 */
final class AvailableFeatures {
    private AvailableFeatures() {
    }

    static Object getProperties(Context context) {
        final JSONArray result = new JSONArray();
        final FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        if (features == null) {
            return result;
        }
        for (FeatureInfo feature : features) {
            // the OpenGL ES entry has no name; its version is in the gpu group
            if (feature.name != null) {
                result.put(feature.name);
            }
        }
        return result;
    }
}
