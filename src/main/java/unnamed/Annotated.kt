/*
 * Contract for types that expose a list of attached annotations.
 */
package unnamed

interface Annotated {
    val annotations: List<Annotation>
}
