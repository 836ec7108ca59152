package com.calrodor.deviceinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The runtime (VM and kernel versions) and the system settings that tell a developer or test
 * device (USB debugging, developer options, automatic time, airplane mode). A setting that was
 * never set is left out.
 */
final class RuntimeSystemProperties {
    private RuntimeSystemProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("vmName", System.getProperty("java.vm.name"));
        result.put("vmVersion", System.getProperty("java.vm.version"));
        result.put("osVersion", System.getProperty("os.version"));
        final ContentResolver resolver = context.getContentResolver();
        result.put("adbEnabled", Settings.Global.getString(resolver, Settings.Global.ADB_ENABLED));
        result.put("developmentSettingsEnabled",
                Settings.Global.getString(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED));
        result.put("autoTime", Settings.Global.getString(resolver, Settings.Global.AUTO_TIME));
        result.put("airplaneModeOn", Settings.Global.getString(resolver, Settings.Global.AIRPLANE_MODE_ON));
        return result;
    }
}
