package unnamed

/** A stored saved-state entry. */
class StoredEntry : StateEntry()
