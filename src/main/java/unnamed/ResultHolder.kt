package unnamed

import androidx.savedstate.SavedStateRegistry
import android.os.Bundle

/**
 * Acts both as a property delegate and as a state provider for SavedStateRegistry.
 */
internal class ResultHolder<T> : PropertyDelegate<Any?, T>, SavedStateRegistry.SavedStateProvider {

    override fun saveState(): Bundle {
        throw NullPointerException()
    }
}
