package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Manages a single preferences DataStore file.
 *
 * @param context The [Context] used to resolve the application context for the datastore file.
 * @param name The backing preferences file name.
 */
class DataStoreManager(
    context: Context,
    val name: String
) {
    val threadLocal = ThreadLocal<Any?>()

    /**
     * Each manager has its own delegate, so two managers with the same name would open two
     * DataStores on one file, which DataStore rejects. Keep one manager per name.
     */
    private val Context.dataStore by preferencesDataStore(
        name = name,
        corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
        produceMigrations = { ctx -> listOf(SharedPreferencesMigration(ctx, name)) },
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

    /**
     * The underlying [Preferences] [DataStore].
     */
    val dataStore: DataStore<Preferences> = context.dataStore

    /**
     * Updates the backing datastore file, blocking the current thread until the update completes.
     *
     * @param transform A transform applied to the current preferences.
     */
    fun updateData(transform: (MutablePreferences) -> Unit) {
        // Blocks the calling thread until the write is persisted; calling it on the main thread
        // stalls the UI.
        runBlocking {
            dataStore.edit { transform(it) }
        }
    }

    /**
     * Reads the value stored under [key], blocking the current thread; [defaultValue] if none is stored.
     */
    fun readValue(key: Preferences.Key<*>, defaultValue: Long?): Any? = runBlocking {
        // Reads the current snapshot; a missing key yields defaultValue, which may itself be null.
        dataStore.data.first()[key] ?: defaultValue
    }
}
