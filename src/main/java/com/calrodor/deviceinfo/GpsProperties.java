/*
 * Reports whether the package manager declares GPS hardware; then, when a location service exists,
 * each provider's enabled flag and, from Android P on, the overall location switch and GNSS
 * hardware details.
 */
package com.calrodor.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether there is GPS hardware, the location providers and which are on. No location is read.
 */
final class GpsProperties {
    private GpsProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("hasGps", context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return result;
        }
        final JSONObject providers = new JSONObject();
        // getAllProviders includes disabled providers too; each provider name becomes a key with a
        // Boolean value.
        for (String provider : manager.getAllProviders()) {
            SafeValues.put(providers, provider, () -> manager.isProviderEnabled(provider));
        }
        result.put("providers", providers);
        // These three LocationManager methods exist only from API 28, hence the guard; on older
        // devices the keys are absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            result.put("locationEnabled", manager.isLocationEnabled());
            result.put("gnssHardwareModelName", manager.getGnssHardwareModelName());
            result.put("gnssYearOfHardware", manager.getGnssYearOfHardware());
        }
        return result;
    }
}
