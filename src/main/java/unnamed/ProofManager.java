package unnamed;

import android.content.Context;

/** Holds what proofs are made with: the context, the time source and the proof system. */
public class ProofManager {
    public final Context context;
    public final TimeSource timeSource;
    public final ProofSystem proofSystem;

    public ProofManager(Context context, TimeSource timeSource, ProofSystem proofSystem) {
        this.context = context;
        this.timeSource = timeSource;
        this.proofSystem = proofSystem;
    }
}
