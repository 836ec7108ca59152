package unnamed

/**
 * Applies the flow's transform to [value], emitting into [collector].
 */
internal suspend fun LatestTransformFlow.transformLatest(collector: FlowSink, value: Any?) {
    transform(collector, value)
}
