package unnamed

/** The image loader that runs fetchers; factories receive it when they are asked for a fetcher. */
interface ImageLoader
