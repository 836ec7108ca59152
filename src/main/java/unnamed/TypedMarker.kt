/*
 * Declares a generic interface with no members to implement.
 */
package unnamed

interface TypedMarker<T>
