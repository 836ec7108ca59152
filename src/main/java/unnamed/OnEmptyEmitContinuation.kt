@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.Continuation

internal class OnEmptyEmitContinuation(
    val flow: OnEmptyCollector,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    lateinit var result: Any
    var resultLabel = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The suspended emit has ended and resumes this: its result goes to the caller.
        if (resultLabel < 0) return result.getOrThrow()
        // Sets the sign bit of resultLabel, then re-enters emit and returns its result, so a
        // suspended emit resumes the caller only once it ends.
        resultLabel = resultLabel or Int.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        return (flow::emit as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
