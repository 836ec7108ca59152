package unnamed

import java.util.concurrent.Executor

/** Runs each task at once on the thread that hands it in. */
enum class SameThreadExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}
