/*
 * A mutable Builder collects a domain and path-handler pairs, then builds the immutable loader
 * that answers requests.
 */
package unnamed

import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import java.io.File

/**
 * Serves local files to the WebView under https://<domain>/: the app's assets (bas.local) or a
 * downloaded offline build (bas.offline). Built on androidx.webkit's WebViewAssetLoader.
 */
class AssetLoader private constructor(private val loader: WebViewAssetLoader) {

    /**
     * Null means the URI is outside the domain or any registered path, so the WebView loads it
     * itself.
     */
    fun shouldInterceptRequest(uri: Uri): WebResourceResponse? = loader.shouldInterceptRequest(uri)

    class Builder {
        var domain: String = WebViewAssetLoader.DEFAULT_DOMAIN
        val pathHandlers = mutableListOf<Pair<String, WebViewAssetLoader.PathHandler>>()

        // Handlers are added in list order, and later changes to the Builder do not affect a
        // loader that is already built.
        fun build(): AssetLoader = AssetLoader(
            WebViewAssetLoader.Builder().setDomain(domain).apply {
                pathHandlers.forEach { (path, handler) -> addPathHandler(path, handler) }
            }.build()
        )
    }

    companion object {
        /**
         * Serves files from the given directory of internal storage.
         */
        fun FileHandler(activity: Activity, directory: File): WebViewAssetLoader.PathHandler =
            WebViewAssetLoader.InternalStoragePathHandler(activity, directory)

        /**
         * Serves files from the app's packaged assets.
         */
        fun AssetHandler(activity: Activity): WebViewAssetLoader.PathHandler =
            WebViewAssetLoader.AssetsPathHandler(activity)
    }
}
