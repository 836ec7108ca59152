/*
 * Wraps the raw primitive that the registry builds for the key's type URL with prefix bytes
 * derived from its prefix type and id requirement.
 */
package unnamed;

import java.security.GeneralSecurityException;

final class PrefixedPrimitiveFactory implements KeyPrimitiveFactory {
    public static final PrefixedPrimitiveFactory INSTANCE = new PrefixedPrimitiveFactory();

    public PrefixedPrimitiveFactory() {
    }

    @Override
    public final Object create(KeyMaterial keyData) throws GeneralSecurityException {
        SerializedKey serializedKey = ((ProtoKeyMaterial) keyData).serializedKey;
        RawPrimitive primitive = (RawPrimitive) PrimitiveRegistry.INSTANCE.lookup(RawPrimitive.class, serializedKey.typeUrl).createFrom(serializedKey.value);
        // LEGACY keys pass one zero byte as the last argument; other types pass an empty array.
        return new PrefixedPrimitive(primitive, OutputPrefixes.forKey(serializedKey.outputPrefixType, serializedKey.idRequirement).bytes(), serializedKey.outputPrefixType.equals(PrefixType.LEGACY) ? new byte[]{0} : new byte[0]);
    }
}
