package unnamed

/** callback marker interface; it declares no members. */
interface Callback
