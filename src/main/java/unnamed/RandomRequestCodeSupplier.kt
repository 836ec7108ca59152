package unnamed

import kotlin.jvm.internal.Lambda
import kotlin.random.Random

/**
 * Supplies a random request code between 65,536 and Int.MAX_VALUE, both inclusive.
 */
internal class RandomRequestCodeSupplier(arity: Int) : Lambda<Any>(arity), Function0<Any> {

    override fun invoke(): Any {
        // nextInt gives 0..2147418111; adding 65536 gives 65536..2147483647 without overflow.
        return Random.nextInt(2147418112) + 65536
    }

    companion object {
        @JvmField
        val DEFAULT = RandomRequestCodeSupplier(0)
    }
}
