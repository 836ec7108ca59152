package unnamed;

/** A connection to a bound service; service is null until it is connected. */
public class ServiceBinding {
    public Object service;

    public ServiceBinding(Object service) {
        this.service = service;
    }
}
