/*
 * An Iterable of Int values that keeps no state of its own.
 */
package unnamed

public class IntIterable : Iterable<Int> {

    override fun iterator(): Iterator<Int> {
        throw NullPointerException()
    }
}
