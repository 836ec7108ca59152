package com.calrodor.deviceinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone type, SIM and network operator. Values behind the phone-state permission are left out
 * while it is not granted.
 */
final class TelephonyProperties {
    private TelephonyProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        final TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return result;
        }
        SafeValues.put(result, "phoneType", manager::getPhoneType);
        SafeValues.put(result, "phoneCount", manager::getPhoneCount);
        SafeValues.put(result, "simState", manager::getSimState);
        SafeValues.put(result, "simOperator", manager::getSimOperator);
        SafeValues.put(result, "simOperatorName", manager::getSimOperatorName);
        SafeValues.put(result, "simCountryIso", manager::getSimCountryIso);
        SafeValues.put(result, "networkOperator", manager::getNetworkOperator);
        SafeValues.put(result, "networkOperatorName", manager::getNetworkOperatorName);
        SafeValues.put(result, "networkCountryIso", manager::getNetworkCountryIso);
        SafeValues.put(result, "networkRoaming", manager::isNetworkRoaming);
        SafeValues.put(result, "dataNetworkType", manager::getDataNetworkType);
        return result;
    }
}
