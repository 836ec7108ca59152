/*
 * Lists every codec in MediaCodecList.ALL_CODECS as a JSON object with its name, whether it
 * encodes, and its supported MIME types.
 */
package com.calrodor.deviceinfo;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The media codecs the device has, with the MIME types each one handles.
 */
final class MediaCodecProperties {
    private MediaCodecProperties() {
    }

    static Object getProperties() throws JSONException {
        final JSONArray result = new JSONArray();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            final JSONObject item = new JSONObject();
            item.put("name", info.getName());
            item.put("encoder", info.isEncoder());
            // Arrays.asList wraps the String[] so that the JSONArray collection constructor adds
            // one element per MIME type.
            item.put("types", new JSONArray(Arrays.asList(info.getSupportedTypes())));
            result.put(item);
        }
        return result;
    }
}
