package unnamed

import android.content.Context
import kotlin.jvm.functions.Function1

internal class ContextFunction protected constructor() : LambdaBase(0), Function1<Context, Any?> {

    override fun invoke(context: Context): Any? {
        throw NullPointerException()
    }
}
