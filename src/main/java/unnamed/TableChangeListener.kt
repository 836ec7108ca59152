package unnamed

/**
 * Both callbacks must be implemented; DEFAULT is a shared no-op instance.
 */
interface TableChangeListener {
    fun onTablesInvalidated(db: RoomDatabase, tables: List<String>)

    fun onTableChanged(db: RoomDatabase)

    /** Holder for default implementations. */
    class Defaults {
        /** Default implementation that does nothing. */
        class NoOpListener : TableChangeListener {
            override fun onTablesInvalidated(db: RoomDatabase, tables: List<String>) {
                // do nothing
            }

            override fun onTableChanged(db: RoomDatabase) {
                // do nothing
            }
        }
    }

    companion object {
        /** Default listener that takes no action. */
        @JvmField
        val DEFAULT: TableChangeListener = Defaults.NoOpListener()
    }
}
