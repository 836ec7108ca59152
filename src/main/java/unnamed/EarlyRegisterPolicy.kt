package unnamed

import android.content.Context

/** The early registration before the onboarding choice can be turned off with meta DISABLE_EARLY_REGISTER. */
object EarlyRegisterPolicy {
    @JvmStatic
    fun isDisabled(context: Context): Boolean =
        ServerConfig.metaString(context, "com.zaldeno.core.DISABLE_EARLY_REGISTER").let { it == "true" || it == "1" }
}
