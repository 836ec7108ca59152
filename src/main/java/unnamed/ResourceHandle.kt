/*
 * An AutoCloseable handle, so it can be used in Kotlin use blocks.
 */
package unnamed

public class ResourceHandle : AutoCloseable {

    override fun close() {
        throw NullPointerException()
    }
}
