package unnamed;

/** The schema a message is serialized with. */
public interface SerializationSchema {}
