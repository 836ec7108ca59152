package unnamed;

/** Writes its values into a given object. */
public interface BundleConsumer {
    void write(Object target);
}
