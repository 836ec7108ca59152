package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import kotlin.math.max

/**
 * A paint that fills with [bitmap] scaled to cover a [width] x [height] area and centred in it, so
 * that a shape drawn over the area shows the bitmap's middle.
 */
fun createCirclePaint(bitmap: Bitmap, width: Int, height: Int): Paint {
    val scale = max(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
    val matrix = Matrix().apply {
        setScale(scale, scale)
        postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
    }
    val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply { setLocalMatrix(matrix) }
    return Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { this.shader = shader }
}
