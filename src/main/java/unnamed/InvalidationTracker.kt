/*
 * Observes table writes through a temporary log table with one row per table index.
 * applyTriggerOps adds or drops the insert, update and delete triggers of each index, and each
 * trigger sets that table's flag to 1. refresh, or refreshAsync on the database scope, reads the
 * flagged ids, clears them and notifies the listeners whose tables match. Several writes before a
 * refresh therefore give one notification per listener.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Tracks writes to [tableNames] of [database] with temporary triggers that flag a table in
 * room_table_modification_log, and tells the listeners of the flagged tables.
 */
class InvalidationTracker(private val database: RoomDatabase, private val tableNames: Array<String>) {
    @JvmField
    val observedTableStates = ObservedTableStates(tableNames.size)

    private val listeners = CopyOnWriteArrayList<Pair<TableChangeListener, IntArray>>()

    /** Tells [listener] of writes to [tables]; the triggers are installed by the next [sync]. */
    fun addListener(listener: TableChangeListener, vararg tables: String) {
        // Resolves each name to its index in tableNames. An unknown name throws
        // IllegalArgumentException before anything is registered, e.g. tables [a, b] and the name
        // "b" give id 1.
        val ids = IntArray(tables.size) { i ->
            tableNames.indexOf(tables[i]).also { require(it >= 0) { "There is no table with name ${tables[i]}" } }
        }
        listeners += listener to ids
        observedTableStates.onObserverAdded(ids)
    }

    /** Installs or drops the triggers of the tables whose observers changed. */
    suspend fun sync() = syncTriggers(database.connection)

    fun refreshAsync(): Job = database.coroutineScope.launch { refresh() }

    /** Reads and clears the flagged tables, then tells the listeners that observe any of them. */
    fun refresh() {
        val db = database.connection.unwrap()
        createLog(db)
        val invalidated = HashSet<Int>()
        db.rawQuery("SELECT table_id FROM $LOG_TABLE WHERE invalidated = ?", arrayOf("1")).use {
            while (it.moveToNext()) invalidated += it.getInt(0)
        }
        // With nothing flagged, this returns early and skips the clearing update and every
        // listener call.
        if (invalidated.isEmpty()) return
        // Clears the flags after reading them, so the next refresh reports only later writes.
        db.execSQL("UPDATE $LOG_TABLE SET invalidated = ? WHERE invalidated = ?", arrayOf<Any>(0, 1))
        for ((listener, ids) in listeners) {
            // A listener hears, by name, only its own tables that were flagged, e.g. ids [0, 2]
            // with only 2 flagged pass one name.
            val tables = ids.filter { it in invalidated }.map { tableNames[it] }
            if (tables.isNotEmpty()) listener.onTablesInvalidated(database, tables)
        }
    }

    internal fun applyTriggerOps(ops: Array<ObservedTableStates.ObserveOp?>, connection: PooledConnection) {
        val db = (connection as ConnectionWrapper).unwrap()
        createLog(db)
        // The array position is the table id, and a null op leaves that table's triggers as they
        // are.
        ops.forEachIndexed { id, op ->
            val table = tableNames[id]
            when (op) {
                ObservedTableStates.ObserveOp.ADD -> {
                    // INSERT OR IGNORE keeps an existing row and its flag, and a new row starts at
                    // 0 before the triggers exist.
                    db.execSQL("INSERT OR IGNORE INTO $LOG_TABLE VALUES(?, ?)", arrayOf<Any>(id, 0))
                    for (trigger in TRIGGERS) {
                        db.execSQL(
                            "CREATE TEMP TRIGGER IF NOT EXISTS `${triggerName(table, trigger)}` AFTER $trigger ON `$table` " +
                                "BEGIN UPDATE $LOG_TABLE SET invalidated = 1 WHERE table_id = $id AND invalidated = 0; END"
                        )
                    }
                }
                ObservedTableStates.ObserveOp.REMOVE ->
                    for (trigger in TRIGGERS) db.execSQL("DROP TRIGGER IF EXISTS `${triggerName(table, trigger)}`")
                else -> {}
            }
        }
    }

    private fun createLog(db: SQLiteDatabase) = db.execSQL(
        "CREATE TEMP TABLE IF NOT EXISTS $LOG_TABLE (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)"
    )

    private fun triggerName(table: String, trigger: String) = "room_table_modification_trigger_${table}_$trigger"

    private companion object {
        const val LOG_TABLE = "room_table_modification_log"
        val TRIGGERS = arrayOf("UPDATE", "DELETE", "INSERT")
    }
}
