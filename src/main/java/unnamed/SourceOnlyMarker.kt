/*
 * Documented annotation that is kept only in source, not in compiled classes.
 */
package unnamed

@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
annotation class SourceOnlyMarker
