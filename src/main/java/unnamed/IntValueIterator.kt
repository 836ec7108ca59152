/*
 * Turns the indexes produced by source.forEachIndex into a lazy iterator that hands each one out
 * as Any?.
 */
package unnamed

class IntValueIterator(source: IndexSource) : MutableIterator<Any?> {
	private val iterator: Iterator<Int>
	private var lastValue = -1

	init {
		// The sequence builder runs forEachIndex step by step, pausing at each yield until hasNext
		// or next asks for the following value.
		iterator = iterator { source.forEachIndex { yield(it) } }
	}

	override fun hasNext(): Boolean = iterator.hasNext()

	override fun next(): Any? {
		lastValue = iterator.next()
		return lastValue
	}

	override fun remove() {
		if (lastValue >= 0) {
			throw NullPointerException()
		}
	}
}
