/*
 * Tracks this process in a map from process name to its pid and a generated token. It decides
 * whether such a shared map still reflects the running processes. withEntry adds or overwrites
 * this process's own entry. isStale checks that entry alone. needsInitialization compares every
 * running process it can match by name. Once markInitialized is called, needsInitialization always
 * returns false.
 */
package unnamed

import android.content.Context
import android.os.Process

internal class ProcessMemberChecker(
    private val context: Context,
    tokenGenerator: TokenGenerator
) : MemberChecker {
    /**
     * Lazily resolved. processName is also the key for this process's entry in every map.
     */
    override val processName by lazy { context.processNameOf() }
    private val pid = Process.myPid()
    private val token by lazy { tokenGenerator.tokenOf() }
    private val entries by lazy { context.entriesOf() }
    private var initialized = false

    override fun markInitialized() {
        initialized = true
    }

    override fun current(): Map<String, ProcessEntry> =
        withEntry(emptyMap())

    /**
     * A null map yields a map with only this process's entry. Otherwise the input is copied, and
     * any existing entry under processName is replaced.
     */
    override fun withEntry(entries: Map<String, ProcessEntry>?) =
        if (entries != null) {
            entries.toMutableMap().apply {
                put(
                    processName,
                    ProcessEntry(
                        pid = Process.myPid(),
                        token = token
                    )
                )
            }.toMap()
        } else {
            mapOf(
                processName to ProcessEntry(
                    pid = Process.myPid(),
                    token = token
                )
            )
        }

    /**
     * Stale if this process's entry is missing or carries a different pid or token.
     */
    override fun isStale(entries: Map<String, ProcessEntry>): Boolean =
        entries[processName].let { entry ->
            entry == null || entry.pid != pid || entry.token != token
        }

    override fun needsInitialization(entries: Map<String, ProcessEntry>): Boolean =
        if (!initialized) {
            // Keeps only running processes that have an entry under the same name. If none match,
            // initialization is needed.
            val commonProcessIds = context.processInfos().mapNotNull { processInfo ->
                entries[processInfo.name]?.let { entry ->
                    processInfo to entry
                }
            }

            if (commonProcessIds.isNotEmpty()) {
                // Returns true only when no matched process is still valid. This process must
                // match both pid and token, while other processes need only a matching pid. For
                // example, {"app": (pid 100, token A)} with "app" running as 100 under token A
                // returns false.
                commonProcessIds.none { (processInfo, entry) ->
                    when {
                        processName == processInfo.name -> {
                            processInfo.id == entry.pid && token == entry.token
                        }

                        else -> {
                            processInfo.id == entry.pid
                        }
                    }
                }
            } else {
                true
            }
        } else {
            false
        }
}
