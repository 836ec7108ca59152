package unnamed

/** Holds the [items] that PairIterable walks. */
class ArrayHolder(@JvmField val items: Array<*>)
