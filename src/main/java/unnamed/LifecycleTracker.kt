package unnamed

/** The Facebook SDK's activity tracker, whose foreground count MetaAttribution aligns. */
typealias LifecycleTracker = com.facebook.appevents.internal.ActivityLifecycleTracker
