package unnamed;

/** Marks a value spec; its nested Builder marks the spec's builder. */
public @interface ValueSpec {
    /** Marks the builder of a value spec. */
    @interface Builder {}
}
