/*
 * Payload that reports TYPE_STRING from getType, declares no features and holds no content.
 * getAsString passes expectType and returns null, while getAsArrayBuffer goes through the same
 * type check for the array-buffer type.
 */
package unnamed;

import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;

public class EmptyWebMessagePayload implements WebMessagePayloadBoundaryInterface {
    /**
     * Passes only for type 0; any other expected type throws IllegalStateException naming both types.
     */
    public final void expectType(int expectedType) {
        if (expectedType == WebMessagePayloadType.TYPE_STRING) {
            return;
        }
        throw new IllegalStateException("Expected " + expectedType + ", but type is 0");
    }

    @Override
    public final byte[] getAsArrayBuffer() {
        expectType(WebMessagePayloadType.TYPE_ARRAY_BUFFER);
        // Reached only if expectType returns; throw null then raises a NullPointerException, so no
        // byte array is ever returned.
        throw null;
    }

    @Override
    public final String getAsString() {
        expectType(WebMessagePayloadType.TYPE_STRING);
        return null;
    }

    @Override
    public final String[] getSupportedFeatures() {
        // Empty array: no optional payload features are declared.
        return new String[0];
    }

    @Override
    public final int getType() {
        return WebMessagePayloadType.TYPE_STRING;
    }
}
