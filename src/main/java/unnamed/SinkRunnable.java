/*
 * Runnable that invokes one of two sink listener methods: action 0 calls e, and every other value
 * calls a.
 */
package unnamed;

public final class SinkRunnable implements Runnable {
  public final int action;
  public final VideoSinkListener sink;

  public SinkRunnable(VideoSinkListener sinkListener, int action) {
    this.action = action;
    sink = sinkListener;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0:
        sink.e();
        return;
      default:
        sink.a();
        return;
    }
  }
}
