/*
 * Ignores the collector it extends and only asks the given store to initialize its state.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<*>.startDataCollection(store: DataStoreImpl<*>) {
    store.initializeState()
}
