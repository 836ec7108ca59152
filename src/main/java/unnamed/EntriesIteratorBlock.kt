package unnamed

/** Sequence block behind the iterator of [entries]; running it throws a [NullPointerException]. */
internal fun entriesIteratorBlock(entries: Entries<*, *>): suspend SequenceScope<Any?>.() -> Unit = {
    throw NullPointerException()
}
