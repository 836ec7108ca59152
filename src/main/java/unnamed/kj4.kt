package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl as rl3

internal class kj4(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : rl3(arity, boundReceiver, owner, name, signature, flags), Function2<Any?, Any?, Any?> {

    /**
     * Returns true only when source.j(position) is false and source.h(position).b() is true.
     */
    override fun invoke(state: Any?, index: Any?): Any? {
        val source = state as r58
        val position = (index as Number).toInt()
        val target = receiver as lj4
        val result = !source.j(position) && source.h(position).b()
        // The same result is also stored in the bound receiver's b.
        target.b = result
        return result
    }
}
