/*
 * Declares an iterator whose hasNext and next always throw NullPointerException.
 */
package unnamed

class ThrowingIterator : Iterator<Any?> {
    override fun hasNext(): Boolean {
        throw NullPointerException()
    }

    override fun next(): Any? {
        throw NullPointerException()
    }
}
