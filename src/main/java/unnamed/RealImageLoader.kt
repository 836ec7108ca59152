@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

/**
 * Runs image requests: the first of [factories] that takes a request makes its fetcher, and the
 * request's target gets the placeholder at the start, then the fetched image or, on failure, null.
 */
class RealImageLoader(private val factories: List<ResourceFetcher.Factory>) : ImageLoader {

    /** Runs [request] and returns its image; a failure is thrown after the target heard of it. */
    suspend fun execute(request: FetchRequest): Any? =
        suspendCoroutineUninterceptedOrReturn { execute(request, 0, it) }

    /**
     * execute's state machine: [continuation] is the caller's on the first call, and an
     * ImageExecuteContinuation with the sign bit in its label when the fetch resumes it.
     */
    fun execute(request: FetchRequest?, type: Int, continuation: Continuation<Any?>): Any? {
        val frame = if (continuation is ImageExecuteContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.apply { label -= Int.MIN_VALUE }
        } else {
            ImageExecuteContinuation(this, continuation as ContinuationImpl?)
        }
        val image: Any?
        when (frame.label) {
            0 -> {
                frame.request = request
                frame.type = type
                frame.job = frame.context[Job]
                frame.target = request!!.target
                frame.placeholder = request.placeholder
                frame.target?.onStart(frame.placeholder)
                val fetcher = factories.firstNotNullOfOrNull { it.create(request, request.options) }
                frame.label = 1
                image = try {
                    checkNotNull(fetcher) { "No fetcher takes this request's source" }
                    suspend { fetcher.fetch() }.startCoroutineUninterceptedOrReturn(frame)
                } catch (e: Throwable) {
                    frame.target?.onError(null)
                    throw e
                }
                if (image === COROUTINE_SUSPENDED) return image
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                image = (frame.result as Result<Any?>).getOrElse {
                    frame.target?.onError(null)
                    throw it
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        frame.job?.ensureActive()
        frame.target?.onSuccess(image as Image?)
        return image
    }
}
