/*
 * Marks classes and functions; kept in compiled binaries but invisible to reflection.
 */
package unnamed

@f39
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@zo7
annotation class ApiMarker2
