package unnamed

/** Base of the file writers. */
open class FileHelpers
