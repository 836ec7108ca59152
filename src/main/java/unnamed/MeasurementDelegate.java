package unnamed;

/** Takes the measurement calls of the analytics tasks. */
public interface MeasurementDelegate {
    void setCurrentScreenByScionActivityInfo(ScreenActivityInfo activityInfo, String screenName, String screenClass, long timestampMillis);
}
