@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.Continuation

internal class DropEmitContinuation(
    val flow: EmitStateCollector<Any?>,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    lateinit var result: Any
    var resultLabel = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Marks the label's sign bit before calling emit again; emit's result is returned, so a
        // suspended emit resumes the caller only once it ends.
        resultLabel = resultLabel or Int.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        return (flow::emit as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
