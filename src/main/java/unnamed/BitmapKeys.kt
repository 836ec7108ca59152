package unnamed

import android.graphics.Bitmap
import android.graphics.ColorSpace

/** Option keys of decoded bitmaps. */
object BitmapKeys {
    @JvmField
    val config = TypedOptions.Key(Bitmap.Config.ARGB_8888)

    /** Decode with less memory, at some cost in quality. */
    @JvmField
    val lowMemory = TypedOptions.Key(false)

    /** Null keeps the decoder's colour space. */
    @JvmField
    val colorSpace = TypedOptions.Key<ColorSpace?>(null)

    @JvmField
    val premultiplied = TypedOptions.Key(true)

    fun bitmapConfig(options: FetchOptions): Bitmap.Config = OptionExtras.read(options, config)
}
