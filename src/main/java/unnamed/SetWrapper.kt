package unnamed

/** Set whose scatter table ScatterSetIterator walks. */
class SetWrapper<E>
