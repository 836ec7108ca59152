/*
 * Keeps the state of the suspending receiveBroadcasts function, including the
 * BroadcastSource.ReceiveState in ref, between suspensions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation for the suspending receiveBroadcasts function. */
private class ReceiveBroadcastsContinuation(
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0
    @JvmField var ref: BroadcastSource.ReceiveState? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Int.MIN_VALUE
        // Re-enters receiveBroadcasts with this continuation; its return value is dropped and
        // COROUTINE_SUSPENDED is reported instead.
        receiveBroadcasts(null, this)
        return COROUTINE_SUSPENDED
    }
}
