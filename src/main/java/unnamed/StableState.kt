package unnamed

/** Marks a state type whose instances don't change (ConsentState). */
annotation class StableState
