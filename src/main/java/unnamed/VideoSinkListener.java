package unnamed;

/**
 * Video sink callbacks that take no arguments, run through SinkRunnable: action 0 calls e, any
 * other action a. The served media3 (1.4.1) has only the listener form that is handed the sink.
 */
public interface VideoSinkListener {
    void e();

    void a();
}
