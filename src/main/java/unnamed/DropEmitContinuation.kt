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
        // Marks the label's sign bit before calling emit again; Unit is returned whatever emit
        // returns.
        resultLabel = resultLabel or Int.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        (flow::emit as (Any?, Continuation<Any?>) -> Any?)(null, this)
        return Unit
    }
}
