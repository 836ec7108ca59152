package unnamed

/** shared component type; it declares no members. */
interface SharedComponent
