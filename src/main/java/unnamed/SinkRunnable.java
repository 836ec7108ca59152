package unnamed;

import androidx.media3.exoplayer.video.VideoSink;

public final class SinkRunnable implements Runnable {
  public final int switching_field;
  public final VideoSink.c sink;

  public SinkRunnable(VideoSink.c sinkListener, int action) {
    switching_field = action;
    sink = sinkListener;
  }

  @Override
  public final void run() {
    // Action 0 calls e; any other value calls a, not just 1.
    switch (switching_field) {
      case 0:
        sink.e();
        return;
      default:
        sink.a();
        return;
    }
  }
}
