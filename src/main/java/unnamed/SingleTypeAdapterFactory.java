package unnamed;

/**
 * Serves one adapter for exactly two raw types.
 */
class SingleTypeAdapterFactory implements AdapterFactory {
  public final Class firstType;
  public final Class secondType;
  public final ValueAdapter adapter;

  public SingleTypeAdapterFactory(Class firstType, Class secondType, ValueAdapter adapter) {
    this.firstType = firstType;
    this.secondType = secondType;
    this.adapter = adapter;
  }

  @Override
  public final ValueAdapter create(SerializerContext context, TypeDescriptor typeDescriptor) {
    Class type = typeDescriptor.rawType();
    // Raw types are compared by identity, so subclasses do not match and get null.
    if (type == this.firstType || type == this.secondType) {
      return this.adapter;
    }
    return null;
  }

  @Override
  public final String toString() {
    // Lists the second type before the first.
    return "Factory[type=" + this.secondType.getName() + "+" + this.firstType.getName() + ",adapter=" + this.adapter + "]";
  }
}
