package unnamed

import androidx.lifecycle.z

public abstract class ObservableLiveData<T> : z<T>() {

    public final override fun g() {
        throw NullPointerException()
    }

    public final override fun h() {
        throw NullPointerException()
    }
}
