package unnamed

import kotlinx.coroutines.CoroutineScope

// Reports the asset loading step to the fragment's progress updater
internal fun loadingAssetsProgressBlock(fragment: LoadingFragment): suspend CoroutineScope.() -> Unit = {
    fragment.progressUpdater.animateProgress(55, 75, fragment.getString(R.string.loading_assets))
}
