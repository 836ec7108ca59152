package unnamed

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import kotlin.math.roundToInt

/** A lambda object told apart by [index], with the [target] it was bound to, if any. */
class IndexedLambda(@JvmField val index: Int, @JvmField val target: Any? = null) : () -> Any? {
    /** Runs the body that [index] names. */
    override fun invoke(): Any? =
        when (index) {
            // SvgFetcher.fetch: the SVG document drawn at the requested size, or at its own.
            10 -> {
                val fetcher = target as SvgFetcher
                val svg = SvgDecoder.create(fetcher.data)
                val size = fetcher.options.size
                val bitmap = svg.createTile(
                    (size.width as? Extent.Fixed)?.px ?: svg.width.roundToInt(),
                    (size.height as? Extent.Fixed)?.px ?: svg.height.roundToInt(),
                )
                object : Image {
                    override fun asDrawable(resources: Resources) = BitmapDrawable(resources, bitmap)
                }
            }
            else -> throw UnsupportedOperationException("IndexedLambda $index has no body")
        }
}
