/*
 * Contract for a closable key-value store whose put also takes nanoTtlDuration.
 */
package unnamed;

public interface KeyValueStore {
   boolean isClosed();

   boolean contains(String key);

   void put(String key, long nanoTtlDuration, CacheValue value);

   CacheEntry get(String key);
}
