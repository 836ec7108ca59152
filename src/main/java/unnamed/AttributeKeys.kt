/*
 * Holds one shared TypedOptions key, built with true as its constructor argument.
 */
package unnamed

object AttributeKeys {
  @JvmField
  val TRUE_KEY = TypedOptions.Key(true)
}
