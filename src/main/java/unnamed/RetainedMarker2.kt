/*
 * A documented annotation that is kept in compiled class files but cannot be seen through runtime
 * reflection.
 */
package unnamed

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class RetainedMarker2
