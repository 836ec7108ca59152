package unnamed

/** The type of a map key of [T]. */
class KeyType<T>
