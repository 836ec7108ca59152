package unnamed

/** Options looked up by typed keys. */
object TypedOptions {
    /** A key whose value is [defaultValue] until one is set. */
    class Key<T>(@JvmField val defaultValue: T)
}
