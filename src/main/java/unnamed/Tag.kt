/*
 * Repeatable, value-less class annotation kept in binaries and exposed through serial descriptors.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

@Repeatable
@SerialInfo
@Retention(AnnotationRetention.BINARY)
@ExperimentalSerializationApi
@Target(AnnotationTarget.CLASS)
public annotation class Tag
