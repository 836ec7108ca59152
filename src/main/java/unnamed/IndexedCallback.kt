package unnamed

/** A callback object told apart by [index]. */
class IndexedCallback(@JvmField val index: Int)
