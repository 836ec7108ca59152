package unnamed

import java.util.concurrent.Executors

object ExecutorDefaults {
    /** The shared background executor: one daemon thread. */
    @JvmField
    val background: BackgroundExecutor = Executors.newSingleThreadExecutor { task ->
        Thread(task, "ads-background").apply { isDaemon = true }
    }.let { executor -> BackgroundExecutor { executor.execute(it) } }
}
