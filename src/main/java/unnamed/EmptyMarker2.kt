/*
 * Declares a public class that has no members or properties.
 */
package unnamed

class EmptyMarker2
