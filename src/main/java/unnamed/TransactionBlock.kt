package unnamed

/** The work of a suspending transaction. */
fun interface TransactionBlock<R> {
    suspend fun execute(database: RoomDatabase, readOnly: Boolean): R
}
