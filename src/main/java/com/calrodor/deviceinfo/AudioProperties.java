/*
 * Builds one JSON object of three audio values, each read inside SafeValues.put through a lambda
 * rather than called here directly; both buffer sizes are asked for the same 44.1 kHz 16-bit PCM
 * format, stereo for output and mono for input.
 */
package com.calrodor.deviceinfo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The audio output's native sample rate and the smallest buffers for 44.1 kHz 16-bit audio.
 */
final class AudioProperties {
    /**
     * Hertz, shared by both buffer-size queries so that they describe the same rate.
     */
    private static final int SAMPLE_RATE = 44100;

    private AudioProperties() {
    }

    static Object getProperties() throws JSONException {
        final JSONObject result = new JSONObject();
        SafeValues.put(result, "nativeOutputSampleRate",
                () -> AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC));
        SafeValues.put(result, "minOutputBufferSize", () -> AudioTrack.getMinBufferSize(
                SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT));
        SafeValues.put(result, "minInputBufferSize", () -> AudioRecord.getMinBufferSize(
                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        return result;
    }
}
