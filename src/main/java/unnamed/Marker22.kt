/*
 * A public class that declares no members and no supertypes.
 */
package unnamed

public class Marker22
