/*
 * Immutable int wrapper with a shared DEFAULT of 0, plus a Tag annotation that is discarded at
 * compile time.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ValueHolder {

  public static final ValueHolder DEFAULT = new ValueHolder(0);

  public final int value;

  public ValueHolder(int value) {
    this.value = value;
  }

  @Retention(RetentionPolicy.SOURCE)
  @InternalApi
  public @interface Tag {}
}
