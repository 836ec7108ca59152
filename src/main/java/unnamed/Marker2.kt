/*
 * An internal class that declares no members and no supertypes.
 */
package unnamed

internal class Marker2
