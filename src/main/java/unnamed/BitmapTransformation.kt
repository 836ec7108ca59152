package unnamed

import android.graphics.Bitmap

/** Turns a bitmap into another; [pool] may supply bitmaps to reuse. */
abstract class BitmapTransformation {
    abstract fun transform(toTransform: Bitmap, pool: BitmapPool): Bitmap
}
