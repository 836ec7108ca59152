package unnamed;

/** What a {@link KeyValueStore} returns for a key. */
public interface CacheEntry {}
