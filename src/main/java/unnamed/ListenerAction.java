package unnamed;

/** An action applied to a listener. */
public interface ListenerAction {
    void apply(Object listener);
}
