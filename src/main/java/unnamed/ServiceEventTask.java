/*
 * Runnable that wraps the stored event in an EventEnvelope and sends it through the bridge's
 * connection service. The service is read when run executes, not at construction.
 */
package unnamed;

final class ServiceEventTask implements Runnable {
    public final AnalyticsBridge bridge;
    public final ServiceEvent event;

    public ServiceEventTask(AnalyticsBridge analyticsBridge, ServiceEvent event) {
        this.bridge = analyticsBridge;
        this.event = event;
    }

    @Override
    public final void run() {
        ((ServiceInterface) this.bridge.connection.service).send(new EventEnvelope(this.event));
    }
}
