/*
 * Extends the internal CompletedExceptionally, which the file-level suppression makes reachable,
 * with a single int flag that is meant to change only through an atomic field updater.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlinx.coroutines.CompletedExceptionally

internal class ResumeGuard(
    cause: Throwable,
    handled: Boolean,
) : CompletedExceptionally(cause, handled) {
    // Accessed through resumedUpdater, which looks the field up by name
    @Volatile
    private var `_resumed$volatile` = 0

    companion object {
        /**
         * The name string must match the field's name, and the field must stay a volatile Int, or
         * newUpdater throws when the companion is first initialised.
         */
        private val resumedUpdater: AtomicIntegerFieldUpdater<ResumeGuard> =
            AtomicIntegerFieldUpdater.newUpdater(ResumeGuard::class.java, "_resumed\$volatile")
    }
}
