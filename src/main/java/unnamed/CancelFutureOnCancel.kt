/*
 * A private CancelHandler whose onCancel acts only when it receives a non-null cause.
 */
package unnamed

private class CancelFutureOnCancel : CancelHandler {
    override fun onCancel(cause: Throwable?) {
        if (cause != null) {
            throw NullPointerException()
        }
    }

    override fun toString(): String = "CancelFutureOnCancel[null]"
}
