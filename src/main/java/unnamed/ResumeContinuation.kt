/*
 * A scoped coroutine that hands its final state, turned into a Result by
 * CompletionStates.recoverResult, back to the waiting continuation.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Coroutine that hands its completion state back to [continuation].
 */
open class ResumeContinuation<T>(
    @JvmField val continuation: Continuation<T>,
    context: CoroutineContext
) : CoroutineBase<T>(context, true), CoroutineStackFrame {
    final override val isScopedCoroutine: Boolean get() = true
    /**
     * Stack-frame walking continues into the caller only when continuation is itself a stack
     * frame; otherwise it stops here.
     */
    final override val callerFrame: CoroutineStackFrame? get() = continuation as? CoroutineStackFrame
    final override fun getStackTraceElement(): StackTraceElement? = null
    open fun completionHook() {}
    override fun afterCompletion(state: Any?) {
        // Resumes through the continuation's interceptor with cancellable resumption, so the
        // caller continues on its own dispatcher.
        DispatchedResume.resumeCancellableWith(continuation.intercepted(), CompletionStates.recoverResult(state))
    }
    override fun afterResume(state: Any?) {
        // Resumes the continuation directly on the current thread, without interception.
        continuation.resumeWith(CompletionStates.recoverResult(state))
    }
}
