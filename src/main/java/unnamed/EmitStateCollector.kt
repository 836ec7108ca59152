/*
 * Flow collector that rejects every value by throwing NullPointerException.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class EmitStateCollector<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Emitting always fails
        throw NullPointerException()
    }
}
