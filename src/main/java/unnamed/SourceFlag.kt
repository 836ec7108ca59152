package unnamed

/**
 * Marker annotation; the library pieces put it on their declarations and read nothing from it.
 */
annotation class SourceFlag
