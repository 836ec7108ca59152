/*
 * Wraps a fixed value so that TypedFactory callers get the same instance on every get.
 */
package unnamed;

/** Hands out one given instance. */
public final class InstanceHolder<T> implements TypedFactory<T> {
    public final T value;

    public InstanceHolder(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
