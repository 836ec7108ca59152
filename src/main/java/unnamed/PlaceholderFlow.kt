/*
 * Implements Flow<Any?> directly, overriding collect for any FlowCollector it is given.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaceholderFlow : Flow<Any?> {
   override suspend fun collect(collector: FlowCollector<Any?>) { throw NullPointerException() }
}
