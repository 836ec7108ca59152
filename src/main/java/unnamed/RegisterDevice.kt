package unnamed

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Registers the device with the backend (UserRegistrar) on the host's lifecycle scope and calls
 * onDone when the registration has finished, succeeded or not.
 */
fun AppConfig.registerDevice(host: WebAppHost, onDone: () -> Unit) {
    host.lifecycleScope.launch {
        try {
            UserRegistrar(host.applicationContext).registerAsync(host)
        } catch (e: Exception) {
            AppLog.error("[register] Registration failed", e)
        } finally {
            onDone()
        }
    }
}
