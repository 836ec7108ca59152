package unnamed;

/** A value held by a {@link KeyValueStore}. */
public interface CacheValue {}
