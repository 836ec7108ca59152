package unnamed

/** Fetches the data of one image request; its [Factory] says which data it handles. */
interface ImageFetcher {
    suspend fun fetch(): Any?

    fun interface Factory<T : Any> {
        /** A fetcher for [data], or null when this factory does not handle it. */
        fun create(data: T, options: FetchOptions, imageLoader: ImageLoader): ImageFetcher?
    }
}
