package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** A collector of untyped flow values. */
typealias FlowSink = FlowCollector<Any?>
