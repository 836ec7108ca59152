package unnamed

/** Per-position state: [isTaken] tells whether a position is taken, [entryAt] gives its entry. */
interface PositionStates {
    fun isTaken(position: Int): Boolean

    fun entryAt(position: Int): Entry

    /** The entry at a position; [isSet] tells whether it is set. */
    interface Entry {
        fun isSet(): Boolean
    }
}
