/*
 * Marker annotation kept at runtime, so it remains visible to reflection.
 */
package unnamed

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
@MetaMarker
annotation class RetainedMarker
