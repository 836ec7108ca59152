/*
 * Fetches data for an image source with the given options. The nested Factory returns a fetcher
 * only when KindChecks.isSupported accepts the source's kind, and null otherwise.
 */
package unnamed

/**
 * Fetcher for [data]; instances for supported sources are made by [Factory].
 */
public class SvgFetcher(
    @JvmField public val data: ImageSource,
    @JvmField public val options: FetchOptions,
) : ResourceFetcher {

    /**
     * Runs the fetch through InterruptibleCalls, using an IndexedLambda that holds this fetcher.
     */
    override suspend fun fetch(): Any? {
        return InterruptibleCalls.run(IndexedLambda(10, this))
    }

    public class Factory : ResourceFetcher.Factory {
        override fun create(request: FetchRequest, options: FetchOptions): ResourceFetcher? {
            if (!KindChecks.isSupported(request.source.kind())) {
                return null
            }
            return SvgFetcher(request.source, options)
        }
    }
}
