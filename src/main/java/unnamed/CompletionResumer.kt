/*
 * Resumes a stored coroutine continuation from a value-or-error callback, so the waiting suspend
 * call finishes with that value or error.
 */
package unnamed

import java.util.concurrent.CompletionException
import java.util.function.BiFunction
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private class CompletionResumer<T> : BiFunction<T?, Throwable?, Unit> {

    @JvmField
    @Volatile
    var cont: Continuation<in T>? = null

    override fun apply(t: T?, throwable: Throwable?) {
        val cont = cont ?: return
        if (throwable == null) {
            @Suppress("UNCHECKED_CAST")
            cont.resume(t as T)
        } else {
            // A CompletionException wrapper is stripped so the caller sees its cause; one without
            // a cause is passed on unchanged.
            val outcome = if (throwable is CompletionException && throwable.cause != null) throwable.cause!! else throwable
            cont.resumeWithException(outcome)
        }
    }
}
