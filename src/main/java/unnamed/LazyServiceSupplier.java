/*
 * Supplier that, on each get, creates a fresh object from its source, wraps it with
 * ServiceResolver and returns the resolved result, caching nothing.
 */
package unnamed;

public final class LazyServiceSupplier implements Supplier {

   public final ServiceSource source;

   public LazyServiceSupplier(ServiceSource source) {
      super();

      this.source = source;
   }

   @Override
   public final Object get() {
      return ServiceResolver.wrap(this.source.create()).resolve();
   }
}
