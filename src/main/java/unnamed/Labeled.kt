/*
 * Declares an Item that may carry an optional string label.
 */
package unnamed

@ApiMarker
internal interface Labeled : Item {
  val label: String?
}
