package unnamed

/** A growable buffer of a primitive array [A]: [position] elements are written so far. */
abstract class PrimitiveArrayBuilder<A> {
    abstract var position: Int

    /** Grows the buffer to hold at least [requiredCapacity] elements (by default, one more). */
    abstract fun ensureCapacity(requiredCapacity: Int = position + 1)

    /** The elements written so far, as an array of their exact count. */
    abstract fun build(): A
}
