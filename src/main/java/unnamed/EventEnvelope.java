package unnamed;

/** Wraps an event for the bound analytics service. */
public final class EventEnvelope {
    public final ServiceEvent event;

    public EventEnvelope(ServiceEvent event) {
        this.event = event;
    }
}
