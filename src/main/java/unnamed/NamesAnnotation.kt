/*
 * Runtime-kept annotation holding an array of name strings; its empty Target list names no element
 * kinds.
 */
package unnamed

@ExperimentalApi
@Retention(AnnotationRetention.RUNTIME)
@Target()
@SerialInfoMarker
annotation class NamesAnnotation(val names: Array<String>)
