package unnamed;

/** Answers the GMP app id through a callback. */
public interface GmpAppIdProvider {
    void getGmpAppId(GmpCallback callback);
}
