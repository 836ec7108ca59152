package unnamed

/**
 * Runnable for an activity, switched on [action]. Action 1 is the back press that no callback
 * took: it closes the activity, as the platform's default back does.
 */
class ActivityRunnable(@JvmField val owner: BackActivity, @JvmField val action: Int) : Runnable {
    override fun run() {
        when (action) {
            1 -> owner.finish()
        }
    }
}
