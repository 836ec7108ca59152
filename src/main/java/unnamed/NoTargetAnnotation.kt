/*
 * Source-only annotation with an empty target list, so it cannot be placed on a declaration.
 */
package unnamed

@Retention(AnnotationRetention.SOURCE)
@Target()
annotation class NoTargetAnnotation
