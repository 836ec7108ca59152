/*
 * Runs as a suspend extension on MainActivity, so it must be called from a coroutine; the check
 * returns a Result that is only logged and acted on here, and no failure reaches the caller.
 */
package com.zaldeno.core.activity

import android.util.Log
import unnamed.AppLog
import unnamed.EntitlementChecker
import unnamed.EntitlementUpdateCoroutine

// Checks the entitlement status, logs the outcome and tells the page a status it got.
suspend fun MainActivity.checkEntitlementStatus() {
    try {
        AppLog.info("[MainActivity] 🚀 Creating CheckEntitlementTask...")

        // Perform entitlement check as suspend function
        val result = EntitlementChecker(this).checkEntitlement()

        if (result.isSuccess) {
            val status = result.getOrNull()
            // A success can still carry a null status, so the fields are read with safe calls and
            // log as null.
            val activeStatus = status?.entitled
            val activeUntil = status?.validUntil
            AppLog.info("[MainActivity] ✅ Entitlement check completed successfully: entitled=$activeStatus, validUntil=$activeUntil")
            if (status != null) EntitlementUpdateCoroutine()
        } else {
            val error = result.exceptionOrNull()
            Log.w("DEMO (DemoVendor)", "[MainActivity] ⚠️ Entitlement check failed: ${error?.message}")
        }
    } catch (e: Exception) {
        // Exceptions thrown outside the Result, such as by the checker itself, end here.
        Log.e("DEMO (DemoVendor)", "[MainActivity] 🚨 Error during entitlement check", e)
    }
}
