package unnamed

/** Ordering of entries by a long key. */
class Ordering {
    /** An entry that sorts by [key]. */
    class Entry(@JvmField val key: Long)
}
