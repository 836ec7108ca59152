/*
 * Declares an abstract task, typed by T and R, that runs given a coroutine Continuation.
 */
package unnamed

import kotlin.coroutines.Continuation

@do7
@og8
@z7a
abstract class SuspendTask<T, R> {
    abstract fun run(continuation: Continuation<*>)
}
