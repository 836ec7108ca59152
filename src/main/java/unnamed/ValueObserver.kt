package unnamed

import kotlin.jvm.functions.Function1

/**
 * A value that can be both read and written.
 */
public interface ValueObserver<V> : ReadableValue<V>, WritableValue<V> {
    /**
     * Writer of the value that can also be invoked with the new value.
     */
    public interface Callback<V> : WritableValue.Writer<V>, Function1<V, Unit>
}
