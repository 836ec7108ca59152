/*
 * Drives the RoomDatabase pieces on an in-memory SQLite database with two tables. It covers writes
 * in transactions and which listeners hear of them, rollback on failure, and table name checks. It
 * also covers clearing tables and the query callback's report of END TRANSACTION. Each test
 * instance gets its own database, and the Unconfined scope starts any coroutine it launches in the
 * calling thread.
 */
package unnamed

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase.QueryCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomPiecesTest {
    /**
     * create(null) makes an in-memory database, new for each test instance.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT)")
        execSQL("CREATE TABLE other (id INTEGER PRIMARY KEY)")
    }
    private val room = RoomDatabase(db, arrayOf("item", "other"), CoroutineScope(Dispatchers.Unconfined))
    private val source = ConnectionWrapper(db)

    private fun count(table: String) = DatabaseUtils.queryNumEntries(db, table)

    @Test
    fun transactionWritesAreReportedToListenersOfTheTable() = runBlocking {
        val invalidated = mutableListOf<List<String>>()
        // The listener watches only the item table.
        room.invalidationTracker.addListener(object : TableChangeListener {
            override fun onTablesInvalidated(db: RoomDatabase, tables: List<String>) { invalidated += tables }
            override fun onTableChanged(db: RoomDatabase) {}
        }, "item")

        // The first row in item gets row id 1, which the block returns.
        val id = room.blockingPerform(source, { (it as SQLiteDatabase).insert("item", "name", null) }, true, false)
        room.blockingPerform(source, { (it as SQLiteDatabase).execSQL("INSERT INTO other VALUES (1)") }, true, false)

        assertEquals(1L, id)
        // The write to other reaches no listener, so only one invalidation is recorded.
        assertEquals(listOf(listOf("item")), invalidated)
        assertEquals(1L, runTransaction(room, true, false) { count("item") })
        // Both committed rows are seen: 1 in item plus 1 in other.
        assertEquals(2L, runTransactionSuspending(room, false) { _, _ -> count("item") + count("other") })
        source.clearTables(arrayOf("item", "other"))
        assertEquals(0L, count("item") + count("other"))
    }

    @Test
    fun failedTransactionIsRolledBackAndUnknownTableRejected() = runBlocking {
        try {
            room.blockingPerform(source, {
                (it as SQLiteDatabase).execSQL("INSERT INTO item VALUES (1, 'a')")
                // Throws after the insert, so the transaction must roll back and the exception
                // reaches the caller.
                error("stop")
            }, true, false)
            fail()
        } catch (expected: IllegalStateException) {
        }
        // The insert was undone.
        assertEquals(0L, count("item"))
        try {
            // Listening to a table the database was not given is refused.
            room.invalidationTracker.addListener(TableChangeListener.DEFAULT, "missing")
            fail()
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun endTransactionIsReportedToQueryCallback() {
        val queries = mutableListOf<Pair<String, List<Any?>>>()
        // Opened on the raw database so the wrapper has a transaction to end.
        db.beginTransaction()
        QueryInterceptorDatabase(db, CoroutineScope(Dispatchers.Unconfined), object : QueryCallback {
            override fun onQuery(sqlQuery: String, bindArgs: List<Any?>) { queries += sqlQuery to bindArgs }
        })
            .endTransaction()
        assertEquals(listOf("END TRANSACTION" to emptyList<Any?>()), queries)
        // The callback saw the statement, and the real transaction is closed.
        assertFalse(db.inTransaction())
    }
}
