package unnamed

/** A flow that applies [transform] to each value and emits what it gives into the collector. */
class LatestTransformFlow(@JvmField val transform: suspend kotlinx.coroutines.flow.FlowCollector<Any?>.(Any?) -> Unit)
