/*
 * Completion callback for one interstitial load. On success or failure it clears the loader's
 * currentLoad, notifies listeners, optionally queues follow-up tasks on the loader's executor, and
 * records one outcome event. This work runs while holding the loader's monitor, so it is
 * serialized with other code that synchronizes on the same loader. The event goes to the
 * EventLogger when that logging flag is on and a logger exists; otherwise it is built and handed
 * to the loader's eventReporter.
 */
package unnamed;

final class InterstitialLoadCallback implements AsyncCallback {

  public final LoadListener listener;
  public final EventLogger logger;
  public final EventBuilder eventBuilder;
  public final ResponseHandler responseHandler;
  public final InterstitialAdLoader adLoader;

  public InterstitialLoadCallback(
      InterstitialAdLoader loader,
      LoadListener listener,
      EventLogger logger,
      EventBuilder eventBuilder,
      ResponseHandler responseHandler
  ) {
    this.listener = listener;
    this.logger = logger;
    this.eventBuilder = eventBuilder;
    this.responseHandler = responseHandler;
    this.adLoader = loader;
  }


  @Override
  public final void onSuccess(Object obj) {
    LoadedAd ad = (LoadedInterstitial) obj;
    synchronized (adLoader) {
      if (ad != null) {
        ad.prepare();
      }
      // Cleared before any listener runs, so code reached from the listener calls below already
      // sees no load in progress.
      adLoader.currentLoad = null;
      // Copies the loader's config and ad settings onto the response settings before the listener
      // receives the ad.
      if ((Boolean) FlagRegistry.INSTANCE.reader.get(Flags.INTERSTITIAL_EVENTS)) {
        ResponseSettings settings = ad.response.config.settings;
        settings.loaderConfig = adLoader.config;
        settings.adSettings = adLoader.adSettings;
      }
      listener.onLoaded(ad);
      if ((Boolean) FlagRegistry.INSTANCE.reader.get(Flags.INTERSTITIAL_EVENTS)) {
        // Both tasks only capture this callback and are handed to the executor rather than run
        // inline here.
        adLoader.executor.execute(new NotifyLoadedTask(this));
        adLoader.executor.execute(new ReportLoadedTask(this));
      }
      if ((Boolean) LoggingFlags.EVENT_LOGGER_ENABLED.value()) {
        if (logger != null) {
          logger.setRequestId(ad.request.requestId);
          logger.setResponseId(ad.responseInfo.responseId);
          eventBuilder.setSuccess(true);
          logger.addEvent(eventBuilder);
          logger.flush();
          // Returning here skips the eventReporter path below, so each success is recorded only
          // once.
          return;
        }
      }
      eventBuilder.setRequestId(ad.request.requestId);
      eventBuilder.setResponseId(ad.responseInfo.responseId);
      eventBuilder.setSuccess(true);
      adLoader.eventReporter.report(eventBuilder.build());
    }
  }


  @Override
  public final void onFailure(Throwable throwable) {
    if ((Boolean) FlagRegistry.INSTANCE.reader.get(Flags.LOG_LOAD_FAILURES)) {
      AdLog.log("Interstitial ad failed to load", throwable);
    }
    // The error is mapped before taking the lock, using the error context from the response
    // handler's current state.
    LoadError error = ErrorMapper.fromThrowable(throwable, responseHandler.getState().errorContext);
    synchronized (adLoader) {
      adLoader.currentLoad = null;
      responseHandler.getListener().onAdFailedToLoad(error);
      if ((Boolean) FlagRegistry.INSTANCE.reader.get(Flags.INTERSTITIAL_EVENTS)) {
        adLoader.executor.execute(new NotifyFailedTask(this, error));
        adLoader.executor.execute(new ReportFailedTask(this, error));
      }
      FailureTracker.record("InterstitialAdLoader.onFailure", error.code, throwable);
      listener.onLoadFailed();
      if ((Boolean) LoggingFlags.EVENT_LOGGER_ENABLED.value()) {
        if (logger != null) {
          logger.setError(error);
          eventBuilder.setThrowable(throwable);
          eventBuilder.setSuccess(false);
          logger.addEvent(eventBuilder);
          logger.flush();
          // As in onSuccess, this return keeps the reporter below from recording the same failure
          // a second time.
          return;
        }
      }
      eventBuilder.setError(error);
      eventBuilder.setThrowable(throwable);
      eventBuilder.setSuccess(false);
      adLoader.eventReporter.report(eventBuilder.build());
    }
  }
}
