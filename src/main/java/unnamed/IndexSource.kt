package unnamed

/** Gives the indices 0 until [count], in order. */
class IndexSource(@JvmField val count: Int) {
    inline fun forEachIndex(action: (Int) -> Unit) {
        for (index in 0 until count) action(index)
    }
}
