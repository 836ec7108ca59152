package unnamed

/** The entries of the enum [E], in ordinal order. */
interface EnumEntries<E : Enum<E>> : List<E>
