/*
 * A repeatable annotation for classes, functions and constructors that is kept only in source.
 */
package unnamed

@Repeatable
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@SourceMarker
public annotation class RepeatableTag
