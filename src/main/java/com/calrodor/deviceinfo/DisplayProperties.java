/*
 * Reads the screen from two sources: the resource DisplayMetrics for size and density, and the
 * DisplayManager's default display for refresh rate, rotation and the physical resolution of its
 * current mode.
 */
package com.calrodor.deviceinfo;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Size and density of the screen, and the default display's mode and rotation.
 */
final class DisplayProperties {
    private DisplayProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        result.put("widthPixels", metrics.widthPixels);
        result.put("heightPixels", metrics.heightPixels);
        result.put("density", metrics.density);
        result.put("densityDpi", metrics.densityDpi);
        result.put("xdpi", metrics.xdpi);
        result.put("ydpi", metrics.ydpi);
        final DisplayManager manager =
                (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Without a display manager or a default display, the four display fields are left out and
        // only the metrics are returned.
        final Display display = manager == null ? null : manager.getDisplay(Display.DEFAULT_DISPLAY);
        if (display != null) {
            result.put("refreshRate", display.getRefreshRate());
            // Rotation is a Surface.ROTATION_* int from 0 to 3; the physical size of the mode
            // below may differ from widthPixels and heightPixels.
            result.put("rotation", display.getRotation());
            result.put("physicalWidth", display.getMode().getPhysicalWidth());
            result.put("physicalHeight", display.getMode().getPhysicalHeight());
        }
        return result;
    }
}
