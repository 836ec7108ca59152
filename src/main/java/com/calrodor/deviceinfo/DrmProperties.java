/*
 * Goes through SCHEMES in order and, only for a scheme MediaDrm reports as supported, opens a
 * MediaDrm object to read its vendor and version strings; each scheme becomes one JSON object
 * under its short name.
 */
package com.calrodor.deviceinfo;

import android.media.MediaDrm;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For the common DRM schemes: whether the device supports each, and the vendor and version of
 * the supported ones.
 */
final class DrmProperties {
    /**
     * Each pair holds a result key and a scheme UUID string; UUID.fromString parses the second
     * element, so it must be well formed.
     */
    private static final String[][] SCHEMES = {
            {"widevine", "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"},
            {"playready", "9a04f079-9840-4286-ab92-e65be0885f95"},
            {"clearkey", "e2719d58-a985-b3c9-781a-b030af78d30e"}};

    private DrmProperties() {
    }

    static Object getProperties() throws JSONException {
        final JSONObject result = new JSONObject();
        for (String[] scheme : SCHEMES) {
            final UUID uuid = UUID.fromString(scheme[1]);
            final JSONObject item = new JSONObject();
            SafeValues.put(item, "supported", () -> MediaDrm.isCryptoSchemeSupported(uuid));
            // optBoolean yields false when "supported" is absent, so a scheme with no support
            // value is treated as unsupported and never opened.
            if (item.optBoolean("supported")) {
                MediaDrm drm = null;
                try {
                    drm = new MediaDrm(uuid);
                    item.put("vendor", drm.getPropertyString(MediaDrm.PROPERTY_VENDOR));
                    item.put("version", drm.getPropertyString(MediaDrm.PROPERTY_VERSION));
                } catch (Exception e) {
                    item.put("error", e.toString());
                } finally {
                    // Release runs whether or not the reads failed; drm is still null when the
                    // constructor itself threw.
                    if (drm != null) {
                        drm.release();
                    }
                }
            }
            result.put(scheme[0], item);
        }
        return result;
    }
}
