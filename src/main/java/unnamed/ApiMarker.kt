/*
 * Declares an annotation that is documented and kept only in source, not in compiled classes, and
 * is itself annotated with ConstantGroup and SourceTag.
 */
package unnamed

@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@ConstantGroup
@SourceTag
annotation class ApiMarker
