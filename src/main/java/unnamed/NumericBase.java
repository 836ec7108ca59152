/*
 * Abstract, empty generic base whose type parameter must be a Number that is also Comparable to
 * itself.
 */
package unnamed;

@PlatformRestricted
@ExcludedPlatform
abstract class NumericBase<X extends Number & Comparable<X>> {
}
