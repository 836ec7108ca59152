package unnamed

/**
 * Declares no members, so instances carry no state; they carry nothing beyond their identity.
 */
@DebugInfo
class EmptyMarker
