@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

// Applies transform to a mutable copy of the given preferences and returns that copy
internal fun editTransform(transform: suspend (MutablePreferences) -> Unit): suspend (Preferences) -> MutablePreferences = { preferences ->
    val mutablePreferences = MutablePreferences(LinkedHashMap(preferences.asMap()), false)
    transform(mutablePreferences)
    mutablePreferences
}
