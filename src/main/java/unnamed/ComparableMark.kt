package unnamed

/** A time mark that can be compared with marks of the same time source. */
interface ComparableMark : Comparable<ComparableMark>
