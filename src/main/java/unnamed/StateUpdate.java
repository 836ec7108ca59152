package unnamed;

/** A new state handed to an UpdateListener. */
public final class StateUpdate {
    public final int state;

    public StateUpdate(int state) {
        this.state = state;
    }
}
