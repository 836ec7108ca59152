/*
 * Sets up an ImageDecoder once the image header is known. From the request options it chooses a
 * target size, the allocator, the memory policy, the colour space and premultiplication. It
 * reports through the shared boolean reference whether the image is being scaled down.
 */
package unnamed

import android.graphics.ImageDecoder
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

internal class HeaderDecodedListener(
    private val request: DecodeRequest,
    private val sampled: Ref.BooleanRef,
) : ImageDecoder.OnHeaderDecodedListener {

    override fun onHeaderDecoded(
        decoder: ImageDecoder,
        info: ImageDecoder.ImageInfo,
        source: ImageDecoder.Source,
    ) {
        val srcWidth = info.size.width
        val srcHeight = info.size.height
        val options = request.options
        // The result packs two Ints into one Long: width in the high 32 bits and height in the low
        // 32.
        val dstSize = SizeMath.computeDstSize(
            srcWidth,
            srcHeight,
            options.size,
            options.scale,
            OptionExtras.read(options, DecodeKeys.maxSizeKey),
        )
        // Example: (1080L shl 32) or 720 unpacks to a width of 1080 and a height of 720.
        val dstWidth = (dstSize shr 32).toInt()
        val dstHeight = (dstSize and 0xFFFFFFFFL).toInt()

        // Sizing is skipped for non-positive source sizes or when no resize is needed, so the
        // sampled flag keeps its previous value.
        if (srcWidth > 0 && srcHeight > 0 && (srcWidth != dstWidth || srcHeight != dstHeight)) {
            val multiplier = SizeMath.computeSizeMultiplier(
                srcWidth,
                srcHeight,
                dstWidth,
                dstHeight,
                request.options.scale,
            )

            // Update the flag so we know that we've sampled down.
            val isSampled = multiplier < 1
            // A multiplier of 1 or more means no downsampling, so the flag is set to false.
            sampled.element = isSampled

            // Upscaling is applied only with EXACT precision; downscaling is always applied.
            if (request.options.precision == SizePrecision.EXACT || isSampled) {
                // Example: a 4000x3000 source with multiplier 0.25 rounds to a 1000x750 target.
                decoder.setTargetSize(
                    (srcWidth * multiplier).roundToInt(),
                    (multiplier * srcHeight).roundToInt(),
                )
            }
        }

        decoder.setOnPartialImageListener(PartialImageListener())

        val decodeOptions = request.options
        // A hardware bitmap config selects hardware allocation; any other config decodes into
        // software memory.
        decoder.setAllocator(
            if (BitmapUtils.isHardware(BitmapKeys.bitmapConfig(decodeOptions))) {
                ImageDecoder.ALLOCATOR_HARDWARE
            } else {
                ImageDecoder.ALLOCATOR_SOFTWARE
            },
        )

        decoder.setMemorySizePolicy(
            if (OptionExtras.read(decodeOptions, BitmapKeys.lowMemory)) {
                ImageDecoder.MEMORY_POLICY_LOW_RAM
            } else {
                ImageDecoder.MEMORY_POLICY_DEFAULT
            },
        )

        // The target colour space is changed only when one was supplied; otherwise the decoder
        // keeps its own choice.
        if (OptionExtras.read(decodeOptions, BitmapKeys.colorSpace) != null) {
            decoder.setTargetColorSpace(OptionExtras.read(decodeOptions, BitmapKeys.colorSpace))
        }

        // Unpremultiplied pixels are required exactly when the premultiplied option is false.
        decoder.setUnpremultipliedRequired(!OptionExtras.read(decodeOptions, BitmapKeys.premultiplied))
    }
}
