/*
 * A one-argument Lambda from a Context to a nullable result, with a protected constructor.
 */
package unnamed

import android.content.Context
import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function1

internal class ContextFunction protected constructor() : Lambda<Any?>(1), Function1<Context, Any?> {

    override fun invoke(context: Context): Any? {
        throw NullPointerException()
    }
}
