/*
 * Checks WorkManager database pieces: WorkNameInsertionAdapter against the work spec foreign key,
 * and two WorkSpec migrations run on a minimal table.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteException
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import androidx.work.SystemClock
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkName
import androidx.work.impl.model.WorkSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun workNamesAreInsertedOnceForExistingWork() {
        // Runnable::run runs the database's queries inline.
        val holder = WorkDatabaseHolder(WorkDatabase.create(context, Runnable::run, SystemClock(), true))
        holder.database.workSpecDao().insertWorkSpec(WorkSpec("spec-1", "Worker"))
        val adapter = WorkNameInsertionAdapter(holder.database)
        adapter.insert(WorkName("sync", "spec-1"))
        // A repeated name for the same spec leaves one row.
        adapter.insert(WorkName("sync", "spec-1"))
        assertEquals(listOf("sync"), holder.database.workNameDao().getNamesForWorkSpecId("spec-1"))
        try {
            // A name whose spec id has no row breaks the foreign key.
            adapter.insert(WorkName("sync", "missing"))
            throw AssertionError("inserted a name of missing work")
        } catch (expected: SQLiteConstraintException) {
        }
    }

    @Test
    fun migrationsAddWorkSpecColumnsWithDefaults() {
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(null).callback(object : SupportSQLiteOpenHelper.Callback(11) {
                override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE workspec (id TEXT PRIMARY KEY)")
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        )
        val db = helper.writableDatabase
        // The existing row shows the defaults that the migrations give to old rows.
        db.execSQL("INSERT INTO workspec VALUES ('spec-1')")
        WorkSpecMigration4To5.MIGRATION_4_5.migrate(db)
        WorkSpecMigration11To12.MIGRATION_11_12.migrate(db)
        db.query("SELECT trigger_content_update_delay, trigger_max_content_delay, out_of_quota_policy FROM workspec").use {
            it.moveToFirst()
            // Both content delay columns read -1, and out_of_quota_policy reads 0.
            assertEquals(listOf(-1, -1, 0), (0..2).map(it::getInt))
        }
        try {
            // A second run fails because the column is already there.
            WorkSpecMigration11To12.MIGRATION_11_12.migrate(db)
            throw AssertionError("added the column twice")
        } catch (expected: SQLiteException) {
        }
        helper.close()
    }
}
