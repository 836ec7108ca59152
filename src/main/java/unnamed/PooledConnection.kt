package unnamed

/** A database connection lent out by a pool, with nestable transactions. */
interface PooledConnection {
    /** DEFERRED takes its lock at the first statement, IMMEDIATE the write lock when it begins. */
    enum class TransactionType { DEFERRED, IMMEDIATE }

    suspend fun inTransaction(): Boolean

    /** Runs [block] in a transaction of [type]: committed when it returns, rolled back when it throws. */
    suspend fun <R> withTransaction(type: TransactionType, block: suspend (PooledConnection) -> R): R

    suspend fun executeStatement(sql: String)
}
