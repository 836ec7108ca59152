package unnamed

import android.database.sqlite.SQLiteDatabase

/**
 * A [PooledConnection] over a framework database, which [unwrap] gives back. The framework begins
 * a DEFERRED transaction read-only, and an IMMEDIATE one as its non-exclusive transaction.
 */
class ConnectionWrapper(private val database: SQLiteDatabase) : PooledConnection {
    fun unwrap(): SQLiteDatabase = database

    override suspend fun inTransaction(): Boolean = database.inTransaction()

    override suspend fun <R> withTransaction(
        type: PooledConnection.TransactionType,
        block: suspend (PooledConnection) -> R,
    ): R {
        when (type) {
            PooledConnection.TransactionType.DEFERRED -> database.beginTransactionReadOnly()
            PooledConnection.TransactionType.IMMEDIATE -> database.beginTransactionNonExclusive()
        }
        try {
            val result = block(this)
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    override suspend fun executeStatement(sql: String) = database.execSQL(sql)
}
