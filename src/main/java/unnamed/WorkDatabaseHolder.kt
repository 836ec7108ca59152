/*
 * Wraps a WorkManager WorkDatabase in a field that Java callers can read directly.
 */
package unnamed

import androidx.work.impl.WorkDatabase

class WorkDatabaseHolder(
    @JvmField val database: WorkDatabase,
)
