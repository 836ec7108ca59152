/*
 * Deprecated interface with a single no-argument release method.
 */
package unnamed;

@Deprecated
public interface LegacyCloseable {

   void release();
}
