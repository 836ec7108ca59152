package unnamed;

/** A function from one value to another. */
public interface TransformFunction {
    Object apply(Object input);
}
