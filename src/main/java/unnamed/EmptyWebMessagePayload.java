package unnamed;

import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;

/**
 * A payload of type 0 with no content. String access returns null; array-buffer access fails.
 */
public class EmptyWebMessagePayload implements WebMessagePayloadBoundaryInterface {
    /**
     * Passes only for type 0; any other expected type throws IllegalStateException naming both types.
     */
    public final void expectType(int expectedType) {
        if (expectedType == 0) {
            return;
        }
        throw new IllegalStateException("Expected " + expectedType + ", but type is 0");
    }

    @Override
    public final byte[] getAsArrayBuffer() {
        expectType(1);
        throw null;
    }

    @Override
    public final String getAsString() {
        expectType(0);
        return null;
    }

    @Override
    public final String[] getSupportedFeatures() {
        return new String[0];
    }

    @Override
    public final int getType() {
        return 0;
    }
}
