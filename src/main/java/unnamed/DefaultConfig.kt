/*
 * Holds two shared instances, built with the fixed indices 17 and 7.
 */
package unnamed

internal object DefaultConfig {
  @JvmField
  val DEFAULT_LAMBDA = IndexedLambda(17)

  @JvmField
  val DEFAULT_CALLBACK = IndexedCallback(7)
}
