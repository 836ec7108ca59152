package unnamed

/** Base of a builder for [T]; the library piece that extends it adds no members. */
abstract class AbstractBuilder<T>
