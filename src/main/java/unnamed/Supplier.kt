package unnamed

/** Supplies a value on each call. */
interface Supplier {
    fun get(): Any?
}
