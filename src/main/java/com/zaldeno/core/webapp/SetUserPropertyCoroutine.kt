/*
 * Sets a Firebase Analytics user property by handing it to AnalyticsUserPropertyCoroutine on the
 * main thread, which reports success itself.
 */
package com.zaldeno.core.webapp

import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetUserPropertyCoroutine(
    private val webAppInterface: WebAppInterface,
    private val propertyName: String,
    private val value: String
) {
    suspend fun run() {
        // Any exception from getting the Firebase instance or setting the property is logged and
        // reported as a setUserProperty failure with its message.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(webAppInterface.host)

            // Only the property write switches to the main dispatcher; the instance is fetched on
            // the caller's context.
            withContext(Dispatchers.Main) {
                AnalyticsUserPropertyCoroutine(
                    propertyName = propertyName,
                    value = value,
                    firebaseAnalytics = firebaseAnalytics,
                    webAppInterface = webAppInterface
                ).run()
            }
        } catch (e: Exception) {
            Log.e("EXV (ExampleVendor)", "Error setting user property: $propertyName = $value", e)
            webAppInterface.reportFailure("setUserProperty", "Failed to set user property: ${e.message}")
        }
    }
}
