package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DrawFilter
import com.caverock.androidsvg.RenderOptions
import com.caverock.androidsvg.SVG

/**
 * The viewport of an SVG document. Its size is the document's; the view box starts as the
 * document's own (or its full size) and each tile renders the view box into the tile's size.
 */
class SvgViewport(private val document: SVG) : ViewportTransform {
    override val width: Float = document.documentWidth.takeIf { it > 0 } ?: document.documentViewBox?.width() ?: 0f
    override val height: Float = document.documentHeight.takeIf { it > 0 } ?: document.documentViewBox?.height() ?: 0f

    private val fullViewBox: ViewportTransform.ViewBox =
        document.documentViewBox?.let { ViewportTransform.ViewBox(it.left, it.top, it.right, it.bottom) }
            ?: ViewportTransform.ViewBox(0f, 0f, width, height)

    override var viewBox: ViewportTransform.ViewBox = fullViewBox

    private var paintFilter: DrawFilter? = null

    override fun setPaintFilter(paintFilter: DrawFilter?) {
        this.paintFilter = paintFilter
    }

    override fun createTile(width: Int, height: Int): Bitmap {
        val tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tile)
        canvas.drawFilter = paintFilter
        val box = viewBox
        val options = RenderOptions()
            .viewBox(box.left, box.top, box.right - box.left, box.bottom - box.top)
            .viewPort(0f, 0f, width.toFloat(), height.toFloat())
        document.renderToCanvas(canvas, options)
        return tile
    }

    /** Back to the whole document, without a paint filter. */
    override fun clear() {
        viewBox = fullViewBox
        paintFilter = null
    }

    /** Tiles are rendered afresh on each call, so no cached tile needs dropping. */
    override fun invalidate() {}
}
