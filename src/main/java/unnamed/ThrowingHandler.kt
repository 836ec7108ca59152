/*
 * A disabled completion handler that ignores a null exception and throws NullPointerException for
 * any other.
 */
package unnamed

private class ThrowingHandler : CompletionHandlerNode() {
    override val isEnabled: Boolean
        get() = false

    override fun handleException(e: Throwable?) {
        if (e != null) {
            throw NullPointerException()
        }
    }
}
