/*
 * Collects the default locale, the time zone and the http.agent system property into one JSON
 * object, read once when called.
 */
package com.calrodor.deviceinfo;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's settings: language and region, time zone and the HTTP user agent.
 */
final class CustomerProperties {
    private CustomerProperties() {
    }

    static Object getProperties() throws JSONException {
        final JSONObject result = new JSONObject();
        final TimeZone timeZone = TimeZone.getDefault();
        result.put("locale", Locale.getDefault().toLanguageTag());
        result.put("timeZone", timeZone.getID());
        // getOffset includes daylight saving at the current instant; dividing its milliseconds by
        // 60000 gives minutes, so 3600000 ms becomes 60.
        result.put("timeZoneOffsetMinutes", timeZone.getOffset(System.currentTimeMillis()) / 60000);
        result.put("httpAgent", System.getProperty("http.agent"));
        return result;
    }
}
