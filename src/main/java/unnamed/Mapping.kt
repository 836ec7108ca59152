package unnamed

/** Maps values of [K] to values of [V]. */
interface Mapping<K, V>
