/*
 * Supplier that creates a new SupplierResult on every get call and never reuses one.
 */
package unnamed;

public final class ResultSupplier implements Supplier {
  @Override
  public final Object get() {
    return new SupplierResult();
  }
}
