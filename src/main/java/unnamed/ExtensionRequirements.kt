package unnamed

/** Markers of extension requirements. */
object ExtensionRequirements {
    /** Marks an API that needs an extension. */
    @Retention(AnnotationRetention.BINARY)
    annotation class Required
}
