package unnamed

/** A fetcher made for one [FetchRequest]; its [Factory] tells from the request whether it applies. */
interface ResourceFetcher : ImageFetcher {
    fun interface Factory {
        /** A fetcher for [request], or null when its source is of a kind this factory does not take. */
        fun create(request: FetchRequest, options: FetchOptions): ResourceFetcher?
    }
}
