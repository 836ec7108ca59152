package unnamed

/** Hands out a builder for elements. */
interface ElementBuilderProvider {
    fun createBuilder(): ElementBuilder
}
