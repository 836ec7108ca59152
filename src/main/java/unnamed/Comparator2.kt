package unnamed

/** comparator marker interface; it declares no members. */
interface Comparator2
