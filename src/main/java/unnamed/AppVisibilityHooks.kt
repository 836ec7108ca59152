package unnamed

import android.content.Context

/**
 * Hooks AppForegroundObserver runs when the app comes to the foreground or goes to the
 * background. The observer itself does the work (restart, entitlement, event upload); these only
 * record the change.
 */
object AppVisibilityHooks {
    @JvmStatic fun onForeground() = AppLog.debug("[visibility] foreground")
    @JvmStatic fun onBackground(context: Context) = AppLog.debug("[visibility] background (${context.packageName})")
}
