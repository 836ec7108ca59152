package com.zaldeno.core.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.StartTimeoutContinuation

/** Helpers for the app's ad loads. */
object AdHelper {

    /**
     * Watches one ad load: if [loadFinished] isn't set within [timeoutMs] of [startTimeout],
     * [handleTimeout] hands the load to [onTimeout] as failed.
     */
    class RetryManager(val adName: String, val timeoutMs: Long, private val onTimeout: () -> Unit) {
        @Volatile
        var loadFinished = false

        @Suppress("UNCHECKED_CAST")
        fun startTimeout(scope: CoroutineScope): Job {
            loadFinished = false
            return scope.launch(block = StartTimeoutContinuation(this, null) as suspend CoroutineScope.() -> Unit)
        }

        fun handleTimeout() = onTimeout()
    }
}
