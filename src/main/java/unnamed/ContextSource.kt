package unnamed

import android.content.Context

/** Provides the Android [Context] that clients are built on. */
interface ContextSource : InstanceProvider {
    fun getContext(): Context

    override fun get(): Any? = getContext()
}
