/*
 * Serves images from local file URIs. The factory filters which URIs qualify, and fetch wraps the
 * URI path as a disk-origin image source, with a MIME type looked up from the text after the last
 * dot.
 */
package unnamed

import android.net.Uri
import android.webkit.MimeTypeMap
import okio.Path.Companion.toPath

@DebugInfo
class DiskImageFetcher(
    val source: Uri,
    val options: FetchOptions
) : ImageFetcher {
    override suspend fun fetch(): Any? {
        return source.path?.let {
            val path = it.toPath(false)
            FetchResult(
                ImageSource(path, options.fileSystem),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.name.substringAfterLast('.', "")),
                DataOrigin.DISK
            )
        } ?: error("filePath == null")
    }

    class Factory : ImageFetcher.Factory<Uri> {
        override fun create(data: Uri, options: FetchOptions, imageLoader: ImageLoader): ImageFetcher? {
            val scheme = data.scheme
            if ((scheme == null || scheme == "file") && data.path != null) {
                // A path with no scheme is accepted even if it starts with android_asset, while a
                // file scheme URI whose first segment is android_asset is refused.
                if (data.scheme != "file" || data.pathSegments.firstOrNull() != "android_asset") {
                    return DiskImageFetcher(data, options)
                }
            }
            return null
        }
    }
}
