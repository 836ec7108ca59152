package unnamed

import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

/** Which kinds of image data [SvgFetcher] renders: SVG documents. */
object KindChecks {
    private val SVG_TAG = "<svg".encodeUtf8()

    /** True when [head], the first bytes of the data (ImageSource.kind), hold an SVG root element. */
    @JvmStatic
    fun isSupported(head: ByteString): Boolean = head.indexOf(SVG_TAG) >= 0
}
