/*
 * Empty marker interface flagged with InternalApi; it declares no methods.
 */
package unnamed;

@InternalApi
interface SafeMarker {}
