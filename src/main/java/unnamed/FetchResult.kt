package unnamed

/** What a fetcher found: the image data, its MIME type when known, and where it came from. */
data class FetchResult(val source: ImageSource, val mimeType: String?, val dataOrigin: DataOrigin)
