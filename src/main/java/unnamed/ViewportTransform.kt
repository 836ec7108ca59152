package unnamed

import android.graphics.Bitmap
import android.graphics.DrawFilter

/**
 * Viewport of a decoded image that can be rendered into tiles.
 */
interface ViewportTransform {

	/**
	 * Transform factory.
	 */
	fun interface Decoder {

		/**
		 * Creates viewport transformation from this source.
		 */
		fun create(source: ImageSource): ViewportTransform

		/**
		 * NONE is null, so code holding a Decoder must null-check before calling create.
		 */
		companion object {
			@JvmField
			val NONE: ViewportTransform.Decoder? = null
		}
	}

	/**
	 * Viewport size.
	 */
	val width: Float
	val height: Float

	/**
	 * Viewport bounds for transformation.
	 */
	var viewBox: ViewBox

	/**
	 * Paint filter for applying it on each tile.
	 */
	fun setPaintFilter(paintFilter: DrawFilter?)

	/**
	 * Creates a tile applied with transformation.
	 */
	fun createTile(
		width: Int,
		height: Int,
	): Bitmap

	fun clear()

	fun invalidate()

	/**
	 * Viewport bounds for transformation.
	 *
	 * @param left   the left side of the viewBox
	 * @param top    the top side of the viewBox
	 * @param right  the right side of the viewBox
	 * @param bottom the bottom side of the viewBox
	 */
	data class ViewBox(
		val left: Float,
		val top: Float,
		val right: Float,
		val bottom: Float,
	)
}
