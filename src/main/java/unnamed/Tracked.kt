/*
 * Annotation for classes and functions that is stored in class files but is not visible to
 * reflection.
 */
package unnamed

@OptInMarker
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION
)
@DocumentedApi
annotation class Tracked
