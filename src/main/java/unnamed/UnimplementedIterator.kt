/*
 * A mutable iterator whose hasNext and next throw NullPointerException and whose remove throws
 * IllegalStateException.
 */
package unnamed

@TypeMarker
class UnimplementedIterator : MutableIterator<Any?> {
    override fun hasNext(): Boolean {
        throw NullPointerException()
    }

    override fun next(): Any? {
        throw NullPointerException()
    }

    override fun remove() {
        error("remove() before next()")
    }
}
