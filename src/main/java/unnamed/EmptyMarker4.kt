/*
 * Declares an internal class that has no members and no behavior of its own.
 */
package unnamed

internal class EmptyMarker4
