package unnamed;

/** Receives state updates. */
public interface UpdateListener {
    void onUpdate(StateUpdate newState);
}
