package unnamed;

/** Makes instances of T for dependency injection. */
public interface TypedFactory<T> {
    T get();
}
