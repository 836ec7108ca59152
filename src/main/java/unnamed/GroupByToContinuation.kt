/*
 * Holds the continuation state for a suspending groupByTo step. invokeSuspend stores the incoming
 * result, clears the sign bit of label and then dispatches on the value that is left.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata
import kotlin.throwOnFailure

@DebugMetadata(
    c = "kotlinx.coroutines.flow.FlowKt__CollectionKt",
    f = "Collection.kt",
    l = [357],
    m = "groupByTo",
    v = 1
)
internal class GroupByToContinuation<T, K, V, M : MutableMap<in K, MutableList<V>>> protected constructor() :
    ContinuationImpl(null) {

    @JvmField
    var result: Any? = null

    @JvmField
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // OR-ing and then subtracting Int.MIN_VALUE clears the top bit: a label of Int.MIN_VALUE
        // becomes 0, and Int.MIN_VALUE + 1 becomes 1.
        val i = (label or Int.MIN_VALUE) - Int.MIN_VALUE
        label = i
        if (i == 0) {
            result.throwOnFailure()
            label = 1
            throw NullPointerException()
        }
        if (i == 1) {
            result.throwOnFailure()
            return null
        }
        // Any other label means a resume arrived in a state that is not valid.
        CoroutineUtils.illegalState("call to 'resume' before 'invoke' with coroutine")
        return null
    }
}
