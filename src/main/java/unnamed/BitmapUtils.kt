package unnamed

import android.graphics.Bitmap
import android.os.Build

object BitmapUtils {
    /** True for bitmaps kept in graphics memory only (API 26+). */
    fun isHardware(config: Bitmap.Config): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.HARDWARE
}
