package unnamed;

/** Makes a new ProofSystem on each call. */
public final class ProofSystemFactory implements TypedFactory<ProofSystem> {
    @Override
    public ProofSystem get() {
        return new ProofSystem();
    }
}
