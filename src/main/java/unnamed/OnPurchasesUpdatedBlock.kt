package unnamed

import kotlinx.coroutines.CoroutineScope

// Coroutine body launched when the purchases are updated
internal val onPurchasesUpdatedBlock: suspend CoroutineScope.() -> Unit = {
    NativeBilling.refreshPurchases()
}
