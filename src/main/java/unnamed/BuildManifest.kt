package unnamed

/** The local offline build's file list that BuildDownloader sends to the backend. */
object BuildManifest {
    data class Entry(val path: String, val size: Long, val md5: String)
}
