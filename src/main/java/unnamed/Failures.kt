package unnamed

import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Throw helpers: each function throws and never returns normally.
 */
object Failures {
    /** A certificate chain that can't be trusted: [message] followed by [value]. */
    @JvmStatic
    fun errorWithValue(value: Any?, message: String): Nothing =
        throw SSLPeerUnverifiedException(message + value)

    @JvmStatic
    fun argumentError(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun unsupportedOperation(): Nothing = throw UnsupportedOperationException()

    /** The message is the parts joined without separators. */
    @JvmStatic
    fun throwIllegalArgument(vararg parts: Any?): Nothing =
        throw IllegalArgumentException(parts.joinToString(""))
}
