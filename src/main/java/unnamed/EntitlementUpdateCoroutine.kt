/*
 * Asks the web app interface to send an entitlement update. If WebViewFragment has no interface
 * yet, it only logs a warning and sends nothing.
 */
package unnamed

import android.util.Log
import com.zaldeno.core.webapp.WebAppInterface

suspend fun EntitlementUpdateCoroutine() {
    if (WebViewFragment.getWebAppInterface() != null) {
        val webAppInterface: WebAppInterface = WebViewFragment.getWebAppInterface()
            ?: throw UninitializedPropertyAccessException("lateinit property webAppInterface has not been initialized")
        webAppInterface.sendEntitlementUpdate()
    } else {
        Log.w(
            "NXL (NorthlightWorks)",
            "[WebViewFragment] webAppInterface not initialized yet, cannot send entitlement update"
        )
    }
}
