package com.calrodor.deviceinfo;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Size and free space of the internal and the shared (external) storage. A storage that can't
 * be measured is reported in the collector's errors.
 */
final class StorageProperties {
    private StorageProperties() {
    }

    static Object getProperties(Context context, DataCollector master) throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("internal", measure(Environment.getDataDirectory(), master));
        result.put("externalState", Environment.getExternalStorageState());
        result.put("externalEmulated", Environment.isExternalStorageEmulated());
        result.put("externalRemovable", Environment.isExternalStorageRemovable());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final File external = context.getExternalFilesDir(null);
            if (external != null) {
                result.put("external", measure(external, master));
            }
        }
        return result;
    }

    private static JSONObject measure(File path, DataCollector master) throws JSONException {
        final JSONObject result = new JSONObject();
        try {
            final StatFs stat = new StatFs(path.getPath());
            result.put("totalBytes", stat.getTotalBytes());
            result.put("availableBytes", stat.getAvailableBytes());
        } catch (IllegalArgumentException e) {
            master.prepareExceptionAndAddError(e);
        }
        return result;
    }
}
