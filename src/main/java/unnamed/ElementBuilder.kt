package unnamed

/** A builder of elements, as ElementBuilderProvider hands it out. */
interface ElementBuilder
