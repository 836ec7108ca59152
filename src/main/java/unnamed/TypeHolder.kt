package unnamed

/** Type token for [T]. */
abstract class TypeHolder<T>
