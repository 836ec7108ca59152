package unnamed

/**
 * Consent state, either granted or denied.
 */
@StableState
public sealed class ConsentState : BaseState() {

    /**
     * The class is sealed with two objects, so a when over ConsentState needs no else branch.
     */
    public object Granted : ConsentState()

    public object Denied : ConsentState()
}
