/*
 * Sets one Firebase Analytics user property, logging the name and value first, then tells the web
 * app interface that setUserProperty succeeded.
 */
package com.zaldeno.core.webapp

import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.AppLog

internal class AnalyticsUserPropertyCoroutine(
    private val propertyName: String,
    private val value: String,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val webAppInterface: WebAppInterface
) {
    suspend fun run() {
        AppLog.info("Setting Firebase Analytics user property: $propertyName = $value")
        firebaseAnalytics.setUserProperty(propertyName, value)
        webAppInterface.reportSuccess("setUserProperty", true)
    }
}
