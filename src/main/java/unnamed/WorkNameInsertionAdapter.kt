/*
 * Binds WorkName rows to a Room insert statement, with name as parameter 1 and workSpecId as
 * parameter 2.
 */
package unnamed

import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.work.impl.model.WorkName

class WorkNameInsertionAdapter(database: androidx.room.RoomDatabase) : EntityInsertionAdapter<WorkName>(database) {
    override fun createQuery(): String {
        // With OR IGNORE, a conflicting row is skipped without an error.
        return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)"
    }

    override fun bind(statement: SupportSQLiteStatement?, entity: WorkName) {
        statement!!.bindString(1, entity.name)
        statement.bindString(2, entity.workSpecId)
    }
}
