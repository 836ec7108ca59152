/*
 * An annotation that is kept in class files and can be read through reflection at runtime.
 */
package unnamed

@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeMarker2
