package unnamed

import android.graphics.Bitmap

@DebugInfo
class DiskImageFetcher(
    val source: ImageUri,
    val options: FetchOptions
) : ImageFetcher {
    override suspend fun fetch(): Any? {
        val separator = FilePath.directorySeparator
        // Only URIs with a file path are handled; a null path fails with IllegalStateException.
        return UriPaths.filePath(source)?.let {
            val path = FilePath.Companion.get(it, false)
            FetchResult(
                ImageSources.create(path, options.fileSystem, null, null, 28),
                MimeTypes.fromExtension(path.name.substringAfterLast('.', "")),
                DataOrigin.DISK
            )
        } ?: error("filePath == null")
    }

    class Factory : ImageFetcher.Factory<ImageUri> {
        override fun create(data: ImageUri, options: FetchOptions, imageLoader: ImageLoader): ImageFetcher? {
            val mapper = UriDefaults.mapper
            val scheme = data.scheme
            // Accept only file or scheme-less URIs that have a path.
            if ((scheme == null || scheme == "file") && data.path != null) {
                val validConfigs: Array<Bitmap.Config> = BitmapDefaults.validConfigs
                // A file URI whose first segment is android_asset gets null here.
                if (data.scheme != "file" || UriPaths.pathSegments(data).firstOrNull() != "android_asset") {
                    return DiskImageFetcher(data, options)
                }
            }
            return null
        }
    }
}
