/*
 * Marks classes and functions; kept in compiled binaries but invisible to reflection.
 */
package unnamed

@DeclaresTargets
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@DeclaresRetention
annotation class ApiMarker2
