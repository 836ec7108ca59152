package unnamed

/**
 * Marks an annotation class that is documented; nothing reads it.
 */
annotation class DeclaresDocumented
