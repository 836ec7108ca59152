package unnamed

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object SizeMath {
    /**
     * The size to decode a [srcWidth] x [srcHeight] image at: the target [size] (an undefined
     * extent follows the source's aspect ratio, or keeps the source's when both are undefined),
     * shrunk to fit [maxSize]. Packed as width in the high 32 bits and height in the low 32.
     */
    fun computeDstSize(srcWidth: Int, srcHeight: Int, size: ImageSize, scale: ImageScale, maxSize: ImageSize): Long {
        val width = (size.width as? Extent.Fixed)?.px
        val height = (size.height as? Extent.Fixed)?.px
        var dstWidth: Int
        var dstHeight: Int
        when {
            width != null && height != null -> { dstWidth = width; dstHeight = height }
            width != null -> { dstWidth = width; dstHeight = scaled(srcHeight, width, srcWidth) }
            height != null -> { dstWidth = scaled(srcWidth, height, srcHeight); dstHeight = height }
            else -> { dstWidth = srcWidth; dstHeight = srcHeight }
        }
        val maxWidth = (maxSize.width as? Extent.Fixed)?.px ?: Int.MAX_VALUE
        val maxHeight = (maxSize.height as? Extent.Fixed)?.px ?: Int.MAX_VALUE
        if (dstWidth > maxWidth || dstHeight > maxHeight) {
            val fit = min(maxWidth.toDouble() / dstWidth, maxHeight.toDouble() / dstHeight)
            dstWidth = (dstWidth * fit).roundToInt()
            dstHeight = (dstHeight * fit).roundToInt()
        }
        return (dstWidth.toLong() shl 32) or (dstHeight.toLong() and 0xFFFFFFFFL)
    }

    private fun scaled(value: Int, numerator: Int, denominator: Int): Int =
        if (denominator > 0) (value.toLong() * numerator / denominator).toInt() else value

    /** The factor that takes the source size to the destination: covering it for FILL, inside it for FIT. */
    fun computeSizeMultiplier(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scale: ImageScale): Double {
        val widthPercent = dstWidth.toDouble() / srcWidth
        val heightPercent = dstHeight.toDouble() / srcHeight
        return when (scale) {
            ImageScale.FILL -> max(widthPercent, heightPercent)
            ImageScale.FIT -> min(widthPercent, heightPercent)
        }
    }
}
