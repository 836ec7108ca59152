package unnamed

import kotlinx.coroutines.CoroutineScope

// Coroutine body launched when the update is skipped
internal fun skipUpdateBlock(fragment: LoadingFragment): suspend CoroutineScope.() -> Unit = {
    fragment.continueNormalInitialization()
}
