package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** Passes each value to [downstream] and notes that the upstream was not empty. */
class OnEmptyCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    @JvmField
    var isEmpty = true

    override suspend fun emit(value: Any?) {
        isEmpty = false
        downstream.emit(value)
    }
}
