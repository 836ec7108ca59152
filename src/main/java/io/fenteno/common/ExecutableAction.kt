/*
 * Pairs a presentation action with a deferred that settles once, either successfully or with an
 * ActionFailedException carrying the reason. Callers can await the deferred to learn how the
 * action ended.
 */
package io.fenteno.common

import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.presentation.PLYPresentationAction
import kotlinx.coroutines.CompletableDeferred

data class ExecutableAction(
    val action: PLYPresentationAction,
    val completion: CompletableDeferred<Unit> = CompletableDeferred()
) {
    fun complete() {
        // After the first outcome, later calls to complete or fail do nothing and log nothing.
        if (!completion.isCompleted) {
            PLYLogger.internalLog("Completing ${action.name} successfully", level = LogLevel.INFO)
            completion.complete(Unit)
        }
    }

    fun fail(reason: String) {
        if (!completion.isCompleted) {
            PLYLogger.internalLog("Completing ${action.name} with failure: $reason", level = LogLevel.ERROR)
            completion.completeExceptionally(ActionFailedException(reason))
        }
    }
}
