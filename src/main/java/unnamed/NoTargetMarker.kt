package unnamed

/**
 * Annotation that cannot be applied to any target.
 */
@Retention(AnnotationRetention.BINARY)
@Target()
internal annotation class NoTargetMarker
