/*
 * Wraps a SQLiteDatabase so that ending a transaction also reports it to the Room query callback
 * on a separate scope.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase.QueryCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A database whose transaction ends are reported to [queryCallback], from [queryCallbackScope]. */
class QueryInterceptorDatabase(
    private val delegate: SQLiteDatabase,
    private val queryCallbackScope: CoroutineScope,
    @JvmField val queryCallback: QueryCallback,
) {
    fun endTransaction() {
        @Suppress("UNCHECKED_CAST")
        val report = QueryInterceptorEndTransaction(this, null) as suspend CoroutineScope.() -> Unit
        // The report is launched before the real endTransaction, so the callback may run before or
        // after it.
        queryCallbackScope.launch(block = report)
        delegate.endTransaction()
    }
}
