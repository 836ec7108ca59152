package unnamed

/**
 * Declares no members, so instances carry no state.
 */
@DebugInfo
class EmptyMarker
