package com.calrodor.deviceinfo;

import android.content.Context;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the device has a vibrator and can control its strength.
 */
final class VibratorProperties {
    private VibratorProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        result.put("hasVibrator", vibrator != null && vibrator.hasVibrator());
        if (vibrator != null) {
            result.put("hasAmplitudeControl", vibrator.hasAmplitudeControl());
        }
        return result;
    }
}
