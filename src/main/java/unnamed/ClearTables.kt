package unnamed

/**
 * Deletes every row of each table in [tables].
 */
internal suspend fun PooledConnection.clearTables(tables: Array<String>) {
    for (table in tables) {
        executeStatement("DELETE FROM `$table`")
    }
}
