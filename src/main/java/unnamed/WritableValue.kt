package unnamed

/** A value that can be written. */
interface WritableValue<V> {
    /** Writes a new value. */
    interface Writer<V>
}
