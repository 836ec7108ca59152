package unnamed;

/** The proof system that a ProofManager works with. */
public class ProofSystem {}
