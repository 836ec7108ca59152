/*
 * Each flag holds its default value and reads its current value from the shared flag registry's
 * reader.
 */
package unnamed;

/** Ad flags with their defaults. */
public final class AdFlags {
    public static final Flag REPORT_ATTESTATION_FAILURE = new Flag(Boolean.FALSE);

    public static final class Flag {
        public final Object defaultValue;

        public Flag(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Object get() {
            return FlagRegistry.INSTANCE.reader.get(this);
        }
    }
}
