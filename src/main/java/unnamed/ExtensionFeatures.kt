package unnamed

/** Markers of extension features. */
object ExtensionFeatures {
    /** Marks an API that needs an opt-in. */
    @Retention(AnnotationRetention.BINARY)
    annotation class OptInMarker
}
