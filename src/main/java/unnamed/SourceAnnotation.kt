/*
 * Source-only annotation, dropped at compile time, declared with an empty target list.
 */
package unnamed

@Retention(AnnotationRetention.SOURCE)
@Target()
annotation class SourceAnnotation
