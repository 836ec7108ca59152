/*
 * Lists the camera ids the camera service reports, as one JSON object per camera with four
 * characteristics read from its CameraCharacteristics; when there is no camera service, the array
 * is empty.
 */
package com.calrodor.deviceinfo;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cameras: which way each faces, its sensor orientation, hardware level and flash.
 */
final class CameraProperties {
    private CameraProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONArray result = new JSONArray();
        final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return result;
        }
        try {
            // Ids are added in the order the manager returns them, and an access failure on any id
            // ends the loop: a failure at the third id leaves two entries.
            for (String id : manager.getCameraIdList()) {
                final CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                final JSONObject item = new JSONObject();
                item.put("id", id);
                // Values are the raw integer constants of CameraCharacteristics, or a Boolean for
                // flash; a key the camera doesn't report reads as null, and JSONObject.put with a
                // null value leaves the name out.
                item.put("lensFacing", characteristics.get(CameraCharacteristics.LENS_FACING));
                item.put("sensorOrientation", characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
                item.put("hardwareLevel",
                        characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                item.put("flash", characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
                result.put(item);
            }
        } catch (CameraAccessException e) {
            // the camera service is not reachable: the cameras listed so far stay
        }
        return result;
    }
}
