package unnamed;

/** A boolean setting with its current value. */
public final class BooleanSetting {
    public boolean value;

    public BooleanSetting(boolean value) {
        this.value = value;
    }
}
