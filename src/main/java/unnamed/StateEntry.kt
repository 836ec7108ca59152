package unnamed

/** An entry of saved state. */
open class StateEntry
