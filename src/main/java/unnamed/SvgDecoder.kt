/*
 * Reads an ImageSource stream with AndroidSVG and wraps the parsed SVG in an SvgViewport.
 */
package unnamed

import com.caverock.androidsvg.SVG

/**
 * SVG image decoder.
 */
object SvgDecoder : ViewportTransform.Decoder {
    override fun create(source: ImageSource): ViewportTransform =
        SvgViewport(SVG.getFromInputStream(source.inputStream()))
}
