/*
 * Declares an internal class that has no members and no behavior of its own.
 */
package unnamed

@TypeMarker
internal class Placeholder2
