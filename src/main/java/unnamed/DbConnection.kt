package unnamed

import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase

/** An open database seen as a connection that prepares statements (DispatchFunction's WorkManager queries). */
class DbConnection(private val database: SupportSQLiteDatabase) {
    fun prepare(sql: String): DbStatement = DbStatement(database.query(sql))
}

/** A prepared statement over its cursor: each step() runs it to the next row, false when none is left. */
class DbStatement(private val cursor: Cursor) : AutoCloseable {
    fun step(): Boolean = cursor.moveToNext()
    fun getText(index: Int): String = cursor.getString(index)
    fun getLong(index: Int): Long = cursor.getLong(index)
    override fun close() = cursor.close()
}
