/*
 * Factory whose get builds a new DefaultValue on every call.
 */
package unnamed;

public final class DefaultValueFactory implements InstanceFactory {
    @Override
    public final Object get() {
        return new DefaultValue();
    }
}
