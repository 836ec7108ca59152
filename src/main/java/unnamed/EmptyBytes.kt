/*
 * Provides one shared zero-length byte array, exposed to Java as a static field.
 */
package unnamed

object EmptyBytes {
    @JvmField
    val EMPTY_BYTES: ByteArray = ByteArray(0)
}
