@file:JvmName("ko8")

package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.MutableStateFlow as ov5

@JvmField
val a = NamedMarker("NONE")

@JvmField
val b = NamedMarker("PENDING")

/**
 * A state flow that starts with [value]; null is a value like any other.
 */
fun <T> a(value: T): ov5<T> = MutableStateFlow(value)
