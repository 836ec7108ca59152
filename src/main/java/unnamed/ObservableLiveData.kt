package unnamed

import androidx.lifecycle.LiveData as z

public abstract class ObservableLiveData<T> : z<T>() {

    public final override fun onActive() {
        throw NullPointerException()
    }

    public final override fun onInactive() {
        throw NullPointerException()
    }
}
