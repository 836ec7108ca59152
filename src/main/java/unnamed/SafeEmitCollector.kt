/*
 * Private flow collector whose emit throws NullPointerException, so it accepts no value.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

private class SafeEmitCollector<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Emitting always fails
        throw NullPointerException()
    }
}
