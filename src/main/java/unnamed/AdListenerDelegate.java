package unnamed;

/** Receives ad load results. */
public interface AdListenerDelegate {
    void onAdFailedToLoad(LoadError error);
}
