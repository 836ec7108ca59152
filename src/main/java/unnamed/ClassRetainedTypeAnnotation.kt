/*
 * Module-internal class annotation that is kept in compiled output but is not visible to
 * reflection.
 */
package unnamed

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
internal annotation class ClassRetainedTypeAnnotation
