package unnamed

import kotlinx.coroutines.runInterruptible

/** Runs blocking work so that cancelling the calling coroutine interrupts its thread. */
object InterruptibleCalls {
    suspend fun <T> run(block: () -> T): T = runInterruptible(block = block)
}
