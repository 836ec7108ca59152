package unnamed

import okio.FileSystem

/** Options of an image fetch: the file system that file sources are read from. */
class FetchOptions(@JvmField val fileSystem: FileSystem = FileSystem.SYSTEM)
