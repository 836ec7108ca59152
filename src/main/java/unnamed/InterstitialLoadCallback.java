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
    InterstitialAdLoader loader = adLoader;
    LoadedAd ad = (LoadedInterstitial) obj;
    // Runs entirely under the loader's monitor; clearing currentLoad here marks the load finished
    // before any listener runs.
    synchronized (loader) {
      if (ad != null) {
        ad.prepare();
      }
      loader.currentLoad = null;
      if ((Boolean) FlagRegistry.INSTANCE.reader.get(Flags.INTERSTITIAL_EVENTS)) {
        // Copied before onLoaded so the listener already sees the loader's config and ad settings
        // on the response.
        LoaderConfig loaderConfig = loader.config;
        ResponseSettings settings = ad.response.config.settings;
        settings.loaderConfig = loaderConfig;
        settings.adSettings = loader.adSettings;
      }
      listener.onLoaded(ad);
      if ((Boolean) FlagRegistry.INSTANCE.reader.get(Flags.INTERSTITIAL_EVENTS)) {
        loader.executor.execute(new NotifyLoadedTask(this));
        loader.executor.execute(new ReportLoadedTask(this));
      }
      // Exactly one sink records the success: the event logger when enabled and present, otherwise
      // the loader's reporter.
      if (((Boolean) LoggingFlags.EVENT_LOGGER_ENABLED.value())) {
        EventLogger eventLogger = logger;
        if (eventLogger != null) {
          eventLogger.setRequestId(ad.request.requestId);
          eventLogger.setResponseId(ad.responseInfo.responseId);
          EventBuilder builder = eventBuilder;
          builder.setSuccess(true);
          eventLogger.addEvent(builder);
          eventLogger.flush();
          return;
        }
      }
      EventReporter reporter = loader.eventReporter;
      EventBuilder builder = eventBuilder;
      builder.setRequestId(ad.request.requestId);
      builder.setResponseId(ad.responseInfo.responseId);
      builder.setSuccess(true);
      reporter.report(builder.build());
    }
  }


  @Override
  public final void onFailure(Throwable throwable) {
    // Logged before taking the lock; the error is mapped outside it as well.
    if ((Boolean) FlagRegistry.INSTANCE.reader.get(Flags.LOG_LOAD_FAILURES)) {
      AdLog.log("Interstitial ad failed to load", throwable);
    }
    ResponseHandler handler = responseHandler;
    LoadError error = ErrorMapper.fromThrowable(throwable, handler.getState().errorContext);
    InterstitialAdLoader loader = adLoader;
    synchronized (loader) {
      loader.currentLoad = null;
      // Failure order: the handler's listener hears the mapped error first, then tasks, tracker
      // and finally onLoadFailed.
      handler.getListener().onAdFailedToLoad(error);
      if ((Boolean) FlagRegistry.INSTANCE.reader.get(Flags.INTERSTITIAL_EVENTS)) {
        loader.executor.execute(new NotifyFailedTask(this, error));
        loader.executor.execute(new ReportFailedTask(this, error));
      }
      FailureTracker.record("InterstitialAdLoader.onFailure", error.code, throwable);
      listener.onLoadFailed();
      // As on success, the logger path returns early, so the reporter only sees failures when it
      // is skipped.
      if (((Boolean) LoggingFlags.EVENT_LOGGER_ENABLED.value())) {
        EventLogger eventLogger = logger;
        if (eventLogger != null) {
          eventLogger.setError(error);
          EventBuilder builder = eventBuilder;
          builder.setThrowable(throwable);
          builder.setSuccess(false);
          eventLogger.addEvent(builder);
          eventLogger.flush();
          return;
        }
      }
      EventReporter reporter = loader.eventReporter;
      EventBuilder builder = eventBuilder;
      builder.setError(error);
      builder.setThrowable(throwable);
      builder.setSuccess(false);
      reporter.report(builder.build());
    }
  }
}
