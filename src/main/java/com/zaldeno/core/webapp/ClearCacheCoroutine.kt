/*
 * Wipes the WebView's cache, including disk files, plus its history and saved form data, then
 * deletes all WebStorage data.
 */
package com.zaldeno.core.webapp

import android.webkit.WebStorage

internal class ClearCacheCoroutine(
    private val webAppInterface: WebAppInterface,
) {
    suspend fun run() {
        webAppInterface.webView.clearCache(true)
        webAppInterface.webView.clearHistory()
        webAppInterface.webView.clearFormData()
        WebStorage.getInstance().deleteAllData()
    }
}
