package unnamed

/** operation marker interface; it declares no members. */
interface Operation
