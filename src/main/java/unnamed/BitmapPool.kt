package unnamed

/** Bitmaps kept for reuse, handed to a [BitmapTransformation]. */
interface BitmapPool
