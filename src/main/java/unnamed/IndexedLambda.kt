package unnamed

/** A lambda object told apart by [index], with the [target] it was bound to, if any. */
class IndexedLambda(@JvmField val index: Int, @JvmField val target: Any? = null)
