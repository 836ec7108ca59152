package unnamed

/** A value that can be read. */
interface ReadableValue<V>
