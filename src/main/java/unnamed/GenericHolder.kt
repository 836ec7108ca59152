package unnamed

/**
 * Abstract base that carries the generic type [T].
 */
@GenericTypeMarker
public abstract class GenericHolder<T>
