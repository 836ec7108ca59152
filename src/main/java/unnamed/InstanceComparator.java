/*
 * Stateless implementation of Comparator2 exposed through the shared INSTANCE singleton.
 */
package unnamed;

final class InstanceComparator implements Comparator2 {
  public static final InstanceComparator INSTANCE =
      new InstanceComparator();

  public InstanceComparator() {}
}
