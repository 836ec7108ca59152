package unnamed

import androidx.activity.OnBackPressedDispatcher

/**
 * Runnable posted to the main thread, switched on [action]. Action 28 registers the dispatcher
 * with the activity's back invoker.
 */
class TaskRunnable(
    @JvmField val action: Int,
    @JvmField val owner: BackActivity,
    @JvmField val dispatcher: OnBackPressedDispatcher,
) : Runnable {
    override fun run() {
        when (action) {
            28 -> BackActivity.addObserverForBackInvoker(owner, dispatcher)
        }
    }
}
