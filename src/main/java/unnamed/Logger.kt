package unnamed

/** logger type; it declares no members. */
interface Logger
