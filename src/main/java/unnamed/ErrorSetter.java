/*
 * Delivers the stored load error to the AdListenerDelegate passed to apply; any other argument
 * type fails the cast.
 */
package unnamed;

final class ErrorSetter implements ListenerAction {

    public final LoadError error;

    public ErrorSetter(LoadError error) {
        this.error = error;
    }

    @Override
    public final void apply(Object object) {
        ((AdListenerDelegate) object).onAdFailedToLoad(error);
    }
}
