@file:JvmName("StateFlows")

package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

@JvmField
val STATE_NONE = NamedMarker("NONE")

@JvmField
val STATE_PENDING = NamedMarker("PENDING")

/**
 * A state flow that starts with [value]; null is a value like any other.
 */
fun <T> stateFlowOf(value: T): MutableStateFlow<T> = MutableStateFlow(value)
