/*
 * Factory whose get asks the wrapped ContextSource for its Android Context and wraps it in a new
 * ContextBackedClient on every call.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider implements InstanceFactory {
    public final InstanceProvider provider;

    public ContextProvider(ContextSource source) {
        this.provider = source;
    }

    @Override
    public final Object get() {
        Context context = ((ContextSource) this.provider).getContext();
        return new ContextBackedClient(context);
    }
}
