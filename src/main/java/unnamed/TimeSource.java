package unnamed;

/** The time source that a ProofManager works with. */
public class TimeSource {}
