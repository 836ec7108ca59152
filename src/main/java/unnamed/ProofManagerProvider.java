/*
 * Builds a new ProofManager on each get from the held context, a fresh TimeSource and a fresh
 * ProofSystem.
 */
package unnamed;

import android.content.Context;

@ScopeInfo
@QualifierInfo
@GeneratedFactory
public final class ProofManagerProvider implements TypedFactory<ProofManager> {
    public final InstanceHolder contextProvider;

    public ProofManagerProvider(InstanceHolder contextProvider, TimeSourceFactory timeSourceFactory, ProofSystemFactory proofSystemFactory) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final ProofManager get() {
        // The holder's value is read on every call, so a later change to it is picked up.
        Context context = (Context) this.contextProvider.value;
        TimeSource timeSource = new TimeSource();
        ProofSystem proofSystem = new ProofSystem();
        return new ProofManager(context, timeSource, proofSystem);
    }
}
