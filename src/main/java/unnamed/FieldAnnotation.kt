/*
 * Marker for fields only, stored in compiled output but invisible to runtime reflection.
 */
package unnamed

@Target(AnnotationTarget.FIELD)
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
public annotation class FieldAnnotation
