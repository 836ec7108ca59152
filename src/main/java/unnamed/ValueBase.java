package unnamed;

/** Base of generated value classes, with the bases of their builders and specs. */
public abstract class ValueBase {
    /** Builder of the value T; B is the builder's own type. */
    public abstract static class Builder<T, B> {}

    /** Spec of a value class. */
    public abstract static class Spec {
        /** Builder of a spec; B is the builder's own type. */
        public abstract static class Builder<B> {}
    }
}
