/*
 * Passes the resolved URL to the loading fragment's web view preload.
 */
package unnamed

suspend fun PreloadWebViewTask(loadingFragment: LoadingFragment, resolvedUrl: String) {
    loadingFragment.preloadWebView(
        resolvedUrl
    )
}
