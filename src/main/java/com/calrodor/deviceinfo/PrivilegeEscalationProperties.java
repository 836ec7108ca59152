/*
 * Combines build signals with a scan of fixed su locations into one JSON object; "rooted" comes
 * only from the test-keys tag and the paths found, while debuggable and secure are reported but
 * don't feed into it.
 */
package com.calrodor.deviceinfo;

import android.os.Build;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root check: a build signed with test keys, a debuggable or insecure build, and su binaries or
 * the Superuser app at their usual places.
 */
final class PrivilegeEscalationProperties {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/app/Superuser.apk"};

    private PrivilegeEscalationProperties() {
    }

    static Object getProperties() throws JSONException {
        final JSONObject result = new JSONObject();
        // Build.TAGS may be null, so it is checked first; a tag string such as "release-keys"
        // gives false.
        final boolean testKeys = Build.TAGS != null && Build.TAGS.contains("test-keys");
        final JSONArray suPaths = new JSONArray();
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                suPaths.put(path);
            }
        }
        result.put("testKeys", testKeys);
        result.put("debuggable", "1".equals(SafeValues.systemProperty("ro.debuggable")));
        // Any value other than exactly "0", null included, counts as secure.
        result.put("secure", !"0".equals(SafeValues.systemProperty("ro.secure")));
        result.put("suPaths", suPaths);
        result.put("rooted", testKeys || suPaths.length() > 0);
        return result;
    }
}
