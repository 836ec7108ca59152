/*
 * Maps each permission in the app's own manifest to whether it is currently granted, checked one
 * at a time with checkSelfPermission; if the package can't be looked up, the object is empty.
 */
package com.calrodor.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each permission the app asks for in its manifest, and whether it is granted.
 */
final class PermissionProperties {
    private PermissionProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        final PackageInfo info;
        try {
            info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }
        // requestedPermissions is null when the manifest requests no permissions, which leaves the
        // object empty.
        if (info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                result.put(permission,
                        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return result;
    }
}
