/*
 * Function object taking no arguments whose invocation does nothing and returns Unit.
 */
package unnamed

class NoOpFunction : () -> Unit {
    override fun invoke() {}
}
