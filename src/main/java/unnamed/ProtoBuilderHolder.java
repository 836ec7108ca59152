/*
 * Value type with a nested builder and an abstract spec with its own builder. equals answers only
 * for the same reference and for objects of other types; comparing two distinct instances, and
 * every call to hashCode or toString, throws a NullPointerException.
 */
package unnamed;

public final class ProtoBuilderHolder extends ValueBase {

  public static final class Builder extends ValueBase.Builder<ProtoBuilderHolder, Builder> {}

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object instanceof ProtoBuilderHolder) {
      throw null;
    }
    return false;
  }

  @Override
  public int hashCode() {
    throw null;
  }

  @Override
  public String toString() {
    throw null;
  }

  @ValueSpec
  public abstract static class BaseBuilder extends ValueBase.Spec {

    @ValueSpec.Builder
    public abstract static class BaseBuilderImpl extends ValueBase.Spec.Builder<BaseBuilderImpl> {}
  }
}
