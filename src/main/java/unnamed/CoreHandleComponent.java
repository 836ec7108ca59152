/*
 * Wraps a CoreHandle through CoreHandleWrapper and exposes it as a CoreHandleProvider.
 */
package unnamed;

public final class CoreHandleComponent extends CoreHandleWrapper implements CoreHandleProvider {
    public CoreHandleComponent(CoreHandle handle) {
        super(handle);
    }
}
