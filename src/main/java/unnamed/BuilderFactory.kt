/*
 * Hands out a new WriteBuilder on every createBuilder call, serving as an ElementBuilderProvider.
 */
package unnamed

class BuilderFactory : ElementBuilderProvider {
    override fun createBuilder(): ElementBuilder {
        return WriteBuilder()
    }
}
