package unnamed;

/** The bound analytics service. */
public interface ServiceInterface {
    void send(EventEnvelope envelope);
}
