package unnamed;

/** Load events of a media source: the dispatcher that sends them and the callback that hears them. */
public final class LoadEvents {
    private LoadEvents() {
    }

    public interface Callback {
        void onEvent();
    }

    public static final class Dispatcher {
    }
}
