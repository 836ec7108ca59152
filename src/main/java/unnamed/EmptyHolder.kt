package unnamed

/**
 * Declares no members, so instances hold no state. It has only the default no-argument
 * constructor.
 */
@Retained
class EmptyHolder
