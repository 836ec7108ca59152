package unnamed

/**
 * SVG image decoder.
 */
object SvgDecoder : ViewportTransform.Decoder {
    /**
     * A new document and viewport are built on every call; nothing is cached between sources.
     */
    override fun create(source: ImageSource): ViewportTransform =
        SvgViewport(SvgDocument.fromInputStream(source.inputStream()))
}
