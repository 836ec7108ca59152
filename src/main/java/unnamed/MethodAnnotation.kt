/*
 * Function-only annotation kept in class files but invisible to reflection.
 */
package unnamed

@Suppress("unused")
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class MethodAnnotation
