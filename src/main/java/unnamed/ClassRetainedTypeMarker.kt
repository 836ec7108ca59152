/*
 * Public class annotation that is stored in binaries but is not visible through reflection.
 */
package unnamed

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ClassRetainedTypeMarker
