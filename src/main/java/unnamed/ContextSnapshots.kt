/*
 * Captures the calling thread's context class loader for later reuse.
 */
package unnamed

/** Takes context snapshots. */
object ContextSnapshots {
    @JvmStatic
    fun current(): ContextSnapshot = ContextSnapshot(Thread.currentThread().contextClassLoader)
}
