/*
 * Empty interface carrying the ApiMarker and TypeMarker annotations; it declares no methods.
 */
package unnamed;

@ApiMarker
@TypeMarker
public interface Tagged {
}
