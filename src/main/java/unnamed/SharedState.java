/*
 * Holds one SharedComponent in a volatile static field, so other threads see a write to it.
 */
package unnamed;

public final class SharedState {
    public static volatile SharedComponent instance;
}
