package unnamed

/**
 * Marks an annotation class that declares its targets; nothing reads it.
 */
annotation class DeclaresTargets
