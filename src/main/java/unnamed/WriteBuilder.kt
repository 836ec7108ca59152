package unnamed

/** The ElementBuilder that BuilderFactory creates. */
class WriteBuilder : ElementBuilder
