package unnamed

/** [Tagged] with a type parameter. */
internal interface Tagged2<Q> : Tagged
