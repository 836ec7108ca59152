package unnamed

/** Per-position state: [j] tells whether a position is taken, [h] gives its entry. */
interface r58 {
    fun j(position: Int): Boolean

    fun h(position: Int): a

    /** The entry at a position; [b] tells whether it is set. */
    interface a {
        fun b(): Boolean
    }
}
