package unnamed

/**
 * Marks an annotation class whose retention is other than runtime; nothing reads it.
 */
annotation class DeclaresRetention
