package com.calrodor.deviceinfo;

import android.util.Log;

import org.json.JSONObject;

/**
 * Puts device values into a property group. A value that Android refuses (a missing
 * permission, an absent service, a failing call) is left out of the group.
 */
final class SafeValues {
    private static final String TAG = SafeValues.class.getName();

    interface Reader {
        Object read() throws Exception;
    }

    private SafeValues() {
    }

    static void put(JSONObject target, String key, Reader reader) {
        try {
            target.put(key, reader.read());
        } catch (Exception e) {
            Log.d(TAG, "*** Can't read " + key + ": " + e);
        }
    }

    /**
     * Reads an Android system property, "" when it is not set, {@code null} when the property
     * store can't be read.
     */
    static String systemProperty(String name) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, name);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.d(TAG, "*** Can't read system property " + name + ": " + e);
            return null;
        }
    }
}
