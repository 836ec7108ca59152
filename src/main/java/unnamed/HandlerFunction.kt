package unnamed

/** A handler that takes three untyped arguments. */
interface HandlerFunction : Function3<Any?, Any?, Any?, Any?>
