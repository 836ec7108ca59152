package unnamed

/** Two untyped three-argument callbacks; BiConverter adds type parameters to it. */
interface Converter {
    val firstCallback: Function3<Any?, Any?, Any?, Any?>
    val secondCallback: Function3<Any?, Any?, Any?, Any?>
}
