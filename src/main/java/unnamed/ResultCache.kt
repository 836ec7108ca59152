@file:OptIn(ExperimentalStdlibApi::class)

package unnamed

import java.io.Closeable
import kotlin.coroutines.AbstractCoroutineContextKey

/**
 * Closeable context element; its companion key picks instances of this type
 * out of the base element key.
 */
public abstract class ResultCache : ContextElementBase(), Closeable {

    /**
     * The lambda returns null for any element that is not a ResultCache, so only instances of this
     * type are picked out.
     */
    @ExperimentalApi
    @ApiMarker
    public companion object Factory : AbstractCoroutineContextKey<ContextElementBase, ResultCache>(
        ContextElementBase.Key,
        { element -> element as? ResultCache },
    )
}
