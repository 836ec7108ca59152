/*
 * A one-argument function whose invoke calls KotlinChecks.throwUnreachable, then throws
 * NullPointerException if that call returns.
 */
package unnamed

@TypeMarker
class UnreachableFunction : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        KotlinChecks.throwUnreachable()
        throw NullPointerException()
    }
}
