package unnamed

@DebugInfo
abstract class EmptyMapBase<V> {
    /**
     * The same instance is equal; other types never are.
     */
    final override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other is EmptyMapBase<*> -> throw NullPointerException()
            else -> false
        }
    }

    final override fun hashCode(): Int {
        throw NullPointerException()
    }

    /**
     * Always renders as an empty map.
     */
    final override fun toString(): String {
        return "{}"
    }
}
