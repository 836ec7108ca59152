/*
 * An abstract LiveData whose active and inactive callbacks are final, so subclasses cannot
 * override them.
 */
package unnamed

import androidx.lifecycle.LiveData

public abstract class ObservableLiveData<T> : LiveData<T>() {

    public final override fun onActive() {
        throw NullPointerException()
    }

    public final override fun onInactive() {
        throw NullPointerException()
    }
}
