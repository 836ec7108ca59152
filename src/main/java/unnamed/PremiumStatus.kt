package unnamed

import android.content.Context

/** A premium user is one the backend reports as entitled (stored by the registration and entitlement checks), until it expires. */
object PremiumStatus {
    @JvmStatic
    fun isPremium(context: Context): Boolean = RemoteConfig.isInitialized() && AppSession.isEntitled(context)
}
