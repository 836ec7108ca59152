package unnamed

import java.util.concurrent.Executor

/** Runs tasks off the main thread. */
fun interface BackgroundExecutor : Executor
