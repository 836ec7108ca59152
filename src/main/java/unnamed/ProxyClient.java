package unnamed;

/**
 * Adds no behavior; all work happens in BuilderBase on the delegate.
 */
public final class ProxyClient extends BuilderBase implements BuilderView {
    public ProxyClient(MessageInstance delegate) {
        super(delegate);
    }
}
