package com.calrodor.deviceinfo;

import org.json.JSONObject;

/**
 * Receives the collected data on the main thread: a JSON object with the sections
 * {@link DataCollector#DATA} (the property groups, and "errors" if any) and {@link DataCollector#INFO}.
 */
public interface HandleDataCallback {
    void handleData(JSONObject data);
}
