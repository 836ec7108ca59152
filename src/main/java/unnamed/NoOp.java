/*
 * Operation with no members, reachable through the shared INSTANCE field.
 */
package unnamed;

final class NoOp implements Operation {
    public static final Operation INSTANCE = new NoOp();

    public NoOp() {
    }
}
