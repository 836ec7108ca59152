/*
 * Int sequence type with no state of its own.
 */
package unnamed

internal class IntSequence : Sequence<Int> {
    override fun iterator(): Iterator<Int> = throw NullPointerException()
}
