package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies the flow's transform to [value], emitting into [collector].
 */
internal suspend fun LatestTransformFlow.transformLatest(collector: FlowCollector<Any?>, value: Any?) {
    transform(collector, value)
}
