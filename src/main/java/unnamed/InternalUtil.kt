package unnamed

object InternalUtil {
    /** Starts the names of the HTTP stack's threads. */
    const val threadNamePrefix = "OkHttp"
}
