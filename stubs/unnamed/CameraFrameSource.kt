// Stand-in for the device camera, which this machine doesn't have: each capture is one plain frame
// (a grey field with a dark block). Tests set `available` to false to see a camera that fails.
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

object CameraFrameSource {
    @JvmField @Volatile var available = true
    @JvmField @Volatile var width = 1280
    @JvmField @Volatile var height = 960

    /** One frame, or null when there is no camera. */
    fun capture(): Bitmap? {
        if (!available) return null
        val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(frame).apply {
            drawColor(Color.LTGRAY)
            drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, Paint().apply { color = Color.DKGRAY })
        }
        return frame
    }
}
