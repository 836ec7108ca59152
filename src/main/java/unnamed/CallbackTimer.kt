/*
 * A runner task whose runOnce invokes the callback once and then returns -1.
 */
package unnamed

class CallbackTimer(
    name: String,
    daemon: Boolean,
    @JvmField val callback: () -> Unit,
) : RunnerTask(name, daemon) {

    override fun runOnce(): Long {
        callback()
        return -1
    }
}
