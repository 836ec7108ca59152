package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PositionCheckReference(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function2<Any?, Any?, Any?> {

    /**
     * Returns true only when source.isTaken(position) is false and source.entryAt(position).isSet() is true.
     */
    override fun invoke(state: Any?, index: Any?): Any? {
        val source = state as PositionStates
        val position = (index as Number).toInt()
        val target = receiver as PositionCheckResult
        val result = !source.isTaken(position) && source.entryAt(position).isSet()
        // The same result is also stored in the bound receiver's value.
        target.value = result
        return result
    }
}
