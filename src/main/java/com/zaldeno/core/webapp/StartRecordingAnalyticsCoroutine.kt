/*
 * Wraps a FirebaseAnalytics instance and a prepared Bundle so that invoking the object writes an
 * info log line and then logs the bundle under the name "start_recording" with firebaseAnalytics.logEvent.
 */
package com.zaldeno.core.webapp

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.AppLog

/**
 * Coroutine for logging the start_recording analytics event.
 */
internal class StartRecordingAnalyticsCoroutine(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val bundle: Bundle
) {
    /**
     * The suspend operator lets callers run the object as a function call, which forwards straight
     * to the private helper.
     */
    suspend operator fun invoke() {
        logStartRecording()
    }

    /**
     * Coroutine implementation for logging start_recording analytics event.
     */
    private fun logStartRecording() {
        AppLog.info("Triggering firebase analytics event: start_recording")
        firebaseAnalytics.logEvent("start_recording", bundle)
    }
}
