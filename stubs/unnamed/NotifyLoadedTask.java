// Stand-in for the ad network SDK's interstitial event tasks that InterstitialLoadCallback runs on
// its loader's executor: they log the load's outcome and report it to the loader's EventReporter.
package unnamed;

import java.util.Collections;

final class NotifyLoadedTask implements Runnable {
  private final InterstitialLoadCallback callback;

  NotifyLoadedTask(InterstitialLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    AppLog.debug("[ads] interstitial loaded for " + callback.adLoader.config.adUnitId);
  }
}

final class ReportLoadedTask implements Runnable {
  private final InterstitialLoadCallback callback;

  ReportLoadedTask(InterstitialLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.adLoader.eventReporter.report(Collections.singletonMap("interstitial_loaded", callback.adLoader.config.adUnitId));
  }
}

final class NotifyFailedTask implements Runnable {
  private final InterstitialLoadCallback callback;
  private final LoadError error;

  NotifyFailedTask(InterstitialLoadCallback callback, LoadError error) {
    this.callback = callback;
    this.error = error;
  }

  @Override
  public void run() {
    AppLog.debug("[ads] interstitial failed for " + callback.adLoader.config.adUnitId + ": " + error.message);
  }
}

final class ReportFailedTask implements Runnable {
  private final InterstitialLoadCallback callback;
  private final LoadError error;

  ReportFailedTask(InterstitialLoadCallback callback, LoadError error) {
    this.callback = callback;
    this.error = error;
  }

  @Override
  public void run() {
    callback.adLoader.eventReporter.report(Collections.singletonMap("interstitial_failed", error.code));
  }
}
