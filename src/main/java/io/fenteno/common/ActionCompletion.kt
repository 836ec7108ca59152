/*
 * Marks an action as finishing at once or when a CompletableDeferred signal completes.
 */
package io.fenteno.common

import kotlinx.coroutines.CompletableDeferred

sealed class ActionCompletion {
    object Immediate : ActionCompletion()
    class Deferred(val signal: CompletableDeferred<Unit>) : ActionCompletion()
}
