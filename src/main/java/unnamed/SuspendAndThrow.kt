/*
 * Resumes its own suspension with the given exception, so every call throws it and none returns.
 */
package unnamed

import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal suspend fun suspendAndThrow(exception: Exception): Nothing {
    return suspendCoroutine<Nothing> { continuation ->
        continuation.resumeWithException(exception)
    }
}
