/*
 * Crops a bitmap to a centred circle whose diameter is its shorter side.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import kotlin.math.min

/**
 * Transforms [input][Bitmap] into [output][Bitmap] with size `min(input.width, input.height)`.
 */
class CircleCropTransformation : BitmapTransformation() {

    override fun transform(toTransform: Bitmap, pool: BitmapPool): Bitmap {
        val length = min(toTransform.width, toTransform.height)
        // A source bitmap with a null config falls back to ARGB_8888.
        val output = Bitmap.createBitmap(length, length, toTransform.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = createCirclePaint(toTransform, length, length)
        // For a 300x200 input, length is 200, so the output is 200x200 and the circle has centre
        // (100, 100) and radius 100.
        canvas.drawCircle(length / 2f, length / 2f, length / 2f, paint)

        return output
    }
}
