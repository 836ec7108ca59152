/*
 * A four-argument function that takes a Boolean and three other values, ignores them all, and
 * returns Unit.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class BooleanLambda4 protected constructor() : Lambda<Unit>(4), Function4<Boolean, Any, Any, Any?, Unit> {
    override fun invoke(p1: Boolean, p2: Any, p3: Any, p4: Any?) {
    }
}
