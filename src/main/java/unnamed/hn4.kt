package unnamed

/** Interface with no members; kn4 extends it. */
interface hn4
