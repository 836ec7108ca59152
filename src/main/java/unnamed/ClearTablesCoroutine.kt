package unnamed

/**
 * Deletes every row of each table in [tables].
 */
internal suspend fun SqlSession.clearTables(tables: Array<String>) {
    throw NullPointerException()
    for (table in tables) {
        executeStatement("DELETE FROM `$table`")
    }
}
