/*
 * Pairs two three-argument callbacks with a CallbackContext as a BiConverter.
 */
package unnamed

class CallbackPair<P, Q>(
    val context: CallbackContext,
    override val firstCallback: Function3<Any?, Any?, Any?, Any?>,
    override val secondCallback: Function3<Any?, Any?, Any?, Any?>
) : BiConverter<P, Q>
