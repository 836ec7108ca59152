package unnamed

/** The context class loader of the thread that took it, to be put in place while a task runs. */
class ContextSnapshot(@JvmField val classLoader: ClassLoader?) {
    /** Runs [block] with this snapshot's class loader on the current thread, then puts the old one back. */
    fun <T> runIn(block: () -> T): T {
        val thread = Thread.currentThread()
        val previous = thread.contextClassLoader
        thread.contextClassLoader = classLoader
        try {
            return block()
        } finally {
            thread.contextClassLoader = previous
        }
    }
}
