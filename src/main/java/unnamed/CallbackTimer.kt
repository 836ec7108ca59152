package unnamed

/**
 * Runs callback on each tick and always returns -1.
 */
class CallbackTimer(
    name: String,
    daemon: Boolean,
    @JvmField val callback: () -> Unit,
) : ScheduledTask(name, daemon) {

    override fun tick(): Long {
        callback()
        return -1
    }
}
