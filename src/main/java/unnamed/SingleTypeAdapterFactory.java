/*
 * Gson factory that returns one shared adapter for exactly two raw classes, and null for any other
 * class so Gson tries its next factory.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

class SingleTypeAdapterFactory implements TypeAdapterFactory {
  public final Class firstType;
  public final Class secondType;
  public final TypeAdapter adapter;

  public SingleTypeAdapterFactory(Class firstType, Class secondType, TypeAdapter adapter) {
    this.firstType = firstType;
    this.secondType = secondType;
    this.adapter = adapter;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final <T> TypeAdapter<T> create(Gson context, TypeToken<T> typeDescriptor) {
    Class type = typeDescriptor.getRawType();
    // Classes are compared by identity, so subclasses of either type do not match.
    if (type == this.firstType || type == this.secondType) {
      return (TypeAdapter<T>) this.adapter;
    }
    return null;
  }

  @Override
  public final String toString() {
    // Prints secondType before firstType, joined by "+".
    return "Factory[type=" + this.secondType.getName() + "+" + this.firstType.getName() + ",adapter=" + this.adapter + "]";
  }
}
