package unnamed

/**
 * Declares an interface extending hn4 that adds no members.
 */
interface kn4 : hn4
