package unnamed

/** A component that hears of sessions, registered in a [SubscriberRegistry] under its [Name]. */
interface Subscriber {
    enum class Name {
        CRASHLYTICS,
        PERFORMANCE,
    }
}
