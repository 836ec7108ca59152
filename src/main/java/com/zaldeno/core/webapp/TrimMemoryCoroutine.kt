/*
 * Asks the host to trim memory as if running low, then requests a garbage collection.
 */
package com.zaldeno.core.webapp

import android.content.ComponentCallbacks2

internal class TrimMemoryCoroutine(
    private val webAppInterface: WebAppInterface,
) {
    suspend fun run() {
        webAppInterface.host.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        System.gc()
    }
}
