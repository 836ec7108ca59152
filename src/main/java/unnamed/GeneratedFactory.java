package unnamed;

/** Metadata that a dependency-injection code generator puts on the factories it writes. */
public @interface GeneratedFactory {}
