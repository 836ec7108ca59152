/*
 * Indexed, iterable and closeable collection whose release simply calls close, so implementers
 * only need to provide close.
 */
package unnamed;

import com.google.android.gms.common.api.Releasable;

import java.io.Closeable;

public interface ReadableCollection<T> extends Iterable<T>, Releasable, Closeable {

  Object get(int itemIndex);

  int getCount();

  @Override
  void close();

  @Override
  default void release() {
    close();
  }
}
