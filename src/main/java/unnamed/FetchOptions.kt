package unnamed

import okio.FileSystem

/**
 * Options of an image request: the file system that file sources are read from, the target
 * [size] (undefined extents keep the source's), how the image fits it, how exactly, and the values
 * of option keys ([extras], read through [OptionExtras]).
 */
class FetchOptions(
    @JvmField val fileSystem: FileSystem = FileSystem.SYSTEM,
    @JvmField val size: ImageSize = ImageSize(Extent.Undefined, Extent.Undefined),
    @JvmField val scale: ImageScale = ImageScale.FIT,
    @JvmField val precision: SizePrecision = SizePrecision.INEXACT,
    @JvmField val extras: Map<TypedOptions.Key<*>, Any?> = emptyMap(),
)
