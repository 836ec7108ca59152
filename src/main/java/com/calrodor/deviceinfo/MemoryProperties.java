/*
 * Combines this process's maximum heap from the runtime with the ActivityManager's snapshot of
 * system memory and its per-app memory classes; without an ActivityManager, only maxHeap is
 * reported.
 */
package com.calrodor.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's memory and the heap limits an app gets.
 */
final class MemoryProperties {
    private MemoryProperties() {
    }

    static Object getProperties(Context context) throws JSONException {
        final JSONObject result = new JSONObject();
        // In bytes, while memoryClass and largeMemoryClass below are in megabytes.
        result.put("maxHeap", Runtime.getRuntime().maxMemory());
        final ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the object passed in; totalMem, availMem and threshold are byte
            // counts.
            manager.getMemoryInfo(info);
            result.put("totalMem", info.totalMem);
            result.put("availMem", info.availMem);
            result.put("threshold", info.threshold);
            result.put("lowMemory", info.lowMemory);
            result.put("memoryClass", manager.getMemoryClass());
            result.put("largeMemoryClass", manager.getLargeMemoryClass());
            result.put("lowRamDevice", manager.isLowRamDevice());
        }
        return result;
    }
}
