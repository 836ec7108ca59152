package unnamed

/**
 * Source-only marker for functions.
 */
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
internal annotation class SourceMethodMarker
