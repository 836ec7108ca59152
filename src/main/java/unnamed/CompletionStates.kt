@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CompletedExceptionally

/** Turns the final state of a job into the Result that its waiter is resumed with. */
object CompletionStates {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> recoverResult(state: Any?): Result<T> =
        if (state is CompletedExceptionally) Result.failure(state.cause) else Result.success(state as T)
}
