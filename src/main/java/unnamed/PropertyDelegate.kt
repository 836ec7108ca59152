package unnamed

/** A delegate for a property of type [T] held by [R]. */
interface PropertyDelegate<R, T>
