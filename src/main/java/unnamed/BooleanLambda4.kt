package unnamed

class BooleanLambda4 protected constructor() : LambdaBase(0), Function4<Boolean, Any, Any, Any?, Unit> {
    /**
     * Ignores all four arguments and does nothing.
     */
    override fun invoke(p1: Boolean, p2: Any, p3: Any, p4: Any?) {
    }
}
