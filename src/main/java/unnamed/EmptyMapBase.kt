package unnamed

@DebugInfo
abstract class EmptyMapBase<V> {
    /**
     * Every empty map is equal to every other; other types never are.
     */
    final override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other is EmptyMapBase<*> -> true
            else -> false
        }
    }

    final override fun hashCode(): Int {
        // A map hashes as the sum of its entries' hashes, which is 0 with no entries.
        return 0
    }

    /**
     * Always renders as an empty map.
     */
    final override fun toString(): String {
        return "{}"
    }
}
