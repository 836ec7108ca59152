package unnamed

import androidx.savedstate.SavedStateRegistry as StateRegistry
import android.os.Bundle

/**
 * Acts both as a property delegate and as a state provider for StateRegistry.
 */
internal class ResultHolder<T> : PropertyDelegate<Any?, T>, StateRegistry.SavedStateProvider {

    override fun saveState(): Bundle {
        throw NullPointerException()
    }
}
