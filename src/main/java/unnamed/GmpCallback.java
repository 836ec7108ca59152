package unnamed;

/** Receives the GMP app id, or null. */
public interface GmpCallback {
    void setResult(String gmpAppId);
}
