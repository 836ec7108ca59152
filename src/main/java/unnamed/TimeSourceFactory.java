package unnamed;

/** Makes a new TimeSource on each call. */
public final class TimeSourceFactory implements TypedFactory<TimeSource> {
    @Override
    public TimeSource get() {
        return new TimeSource();
    }
}
