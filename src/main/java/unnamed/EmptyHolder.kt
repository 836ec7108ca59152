package unnamed

/**
 * Declares no members, so instances hold no state.
 */
@Retained
class EmptyHolder
