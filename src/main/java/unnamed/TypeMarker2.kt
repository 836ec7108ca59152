/*
 * A class-only annotation that is stored in compiled output but cannot be seen by runtime
 * reflection.
 */
package unnamed

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class TypeMarker2
