package unnamed

/**
 * Has no members; instances carry nothing beyond their identity.
 */
class EmptyMarker
