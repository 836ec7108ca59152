package unnamed

/** Base class with no members; its library-piece subclasses add nothing either. */
open class DefaultSuperclass
