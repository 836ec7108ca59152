/*
 * A four-argument function over a nullable CharSequence and three ints whose invoke ignores all of
 * its arguments.
 */
package unnamed

@TypeMarker
class CharSequenceRangeFunction :
  Function4<CharSequence?, Int, Int, Int, Unit> {
  override fun invoke(
    input: CharSequence?,
    start: Int,
    before: Int,
    count: Int
  ) {
  }
}
