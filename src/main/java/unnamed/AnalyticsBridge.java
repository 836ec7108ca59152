package unnamed;

/** The analytics side of a bound measurement service. */
public class AnalyticsBridge {
    public final ServiceBinding connection;

    public AnalyticsBridge(ServiceBinding connection) {
        this.connection = connection;
    }
}
