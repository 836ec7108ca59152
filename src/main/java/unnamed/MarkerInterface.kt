/*
 * An empty public interface carrying ApiMarker; it declares no members.
 */
package unnamed

@ApiMarker
public interface MarkerInterface
