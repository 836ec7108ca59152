/*
 * Analytics task that, when performed, passes the captured screen info, screen name and activity
 * name to the analytics delegate, together with the timestamp inherited from AnalyticsTask.
 */
package unnamed;

import java.util.Objects;

final class ScreenChangeTask extends AnalyticsTask {
    public final ScreenActivityInfo screenInfo;
    public final String screenName;
    public final String activityName;
    public final AnalyticsInternal analytics;

    public ScreenChangeTask(AnalyticsInternal analytics, ScreenActivityInfo screenInfo, String screenName, String activityName) {
        super(analytics, true);
        this.screenInfo = screenInfo;
        this.screenName = screenName;
        this.activityName = activityName;
        // Null is rejected only after super has already received the same reference.
        Objects.requireNonNull(analytics);
        this.analytics = analytics;
    }

    @Override
    public final void perform() {
        MeasurementDelegate delegate = this.analytics.delegate;
        // The delegate must be set by the time perform runs, or this check rejects it.
        Checks.checkNotNull(delegate);
        delegate.setCurrentScreenByScionActivityInfo(this.screenInfo, this.screenName, this.activityName, this.timestamp);
    }
}
