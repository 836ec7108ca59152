/*
 * Room migration that changes the workspec table in place with two ALTER TABLE statements;
 * MIGRATION_4_5 is the shared instance built for versions 4 to 5.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Schema 4 to 5: adds two workspec columns, and existing rows get -1.
 */
class WorkSpecMigration4To5(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {

    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite adds a NOT NULL column to a table that has rows only when it also has a non-null
        // default.
        db.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT -1")
        db.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT -1")
    }

    companion object {
        @JvmField
        val MIGRATION_4_5 = WorkSpecMigration4To5(4, 5)
    }
}
