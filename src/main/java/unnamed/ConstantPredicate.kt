/*
 * A predicate whose isMatch and isConstant results both equal the fixed constantValue, whatever
 * API is passed.
 */
package unnamed

internal class ConstantPredicate(@JvmField val constantValue: Boolean) : ApiPredicate {
  override fun isMatch(api: B4Api?): Boolean = constantValue

  override fun isConstant(): Boolean = constantValue
}
