package unnamed

import kotlin.coroutines.Continuation

/** Resumes continuations that may be intercepted by a dispatcher. */
object DispatchedResume {
    @JvmStatic
    fun <T> resumeCancellableWith(continuation: Continuation<T>, result: Result<T>) {
        continuation.resumeWith(result)
    }
}
