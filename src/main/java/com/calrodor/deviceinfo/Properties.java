package com.calrodor.deviceinfo;

import org.json.JSONException;

/**
 * A group of gathered properties, handed over by the asynchronous loaders.
 */
public interface Properties {
    /**
     * @return the gathered values, a {@link org.json.JSONObject} or {@link org.json.JSONArray}
     * @throws JSONException when the values cannot be put into JSON
     */
    Object getProperties() throws JSONException;
}
