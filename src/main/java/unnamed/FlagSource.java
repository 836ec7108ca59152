package unnamed;

/** Where ad flags read their values. */
public interface FlagSource {
    Object get(AdFlags.Flag flag);
}
