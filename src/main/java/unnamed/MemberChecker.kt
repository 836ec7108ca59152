package unnamed

/** Keeps one entry per process in a shared map to tell whether this process must initialize again. */
interface MemberChecker {
    val processName: String

    fun markInitialized()

    fun current(): Map<String, ProcessEntry>

    fun withEntry(entries: Map<String, ProcessEntry>?): Map<String, ProcessEntry>

    fun isStale(entries: Map<String, ProcessEntry>): Boolean

    fun needsInitialization(entries: Map<String, ProcessEntry>): Boolean
}
