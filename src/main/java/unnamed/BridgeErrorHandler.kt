package unnamed

import com.zaldeno.core.webapp.WebAppInterface

/** The BASBridge channel could not be installed: the page keeps the BAS interface only. */
class BridgeErrorHandler(private val webAppInterface: WebAppInterface) {
    fun onError(error: Throwable) {
        AppLog.warning("[JsBridgeInstaller] BASBridge not installed: ${error.message}")
    }
}
