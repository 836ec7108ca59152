/*
 * A Room migration adding a non-null out_of_quota_policy integer column to workspec, existing rows
 * getting 0; MIGRATION_11_12 covers versions 11 to 12.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class WorkSpecMigration11To12(
    startVersion: Int,
    endVersion: Int
) : Migration(startVersion, endVersion) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0")
    }

    companion object {
        val MIGRATION_11_12 = WorkSpecMigration11To12(11, 12)
    }
}
