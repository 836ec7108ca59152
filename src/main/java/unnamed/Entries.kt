package unnamed

/** The entries of a map of [K] to [V]. */
interface Entries<K, V>
