package unnamed

import java.util.concurrent.ThreadFactory

/** Makes threads called [name] with the given priority and daemon flag. */
class NamedThreadFactory(
    private val name: String,
    private val priority: Int,
    private val daemon: Boolean,
) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, name).also {
            it.isDaemon = daemon
            it.priority = priority
        }
}
