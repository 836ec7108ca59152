package unnamed

import android.content.Context

/** The Play install referrer as InstallReferrerReader.runReferrer stored it. */
class ReferrerStore private constructor() {

    /** The stored referrer ("" when Play had none), or null before it was read. */
    fun getReferrer(context: Context): String? =
        context.getSharedPreferences(InstallReferrerReader.PREFS, Context.MODE_PRIVATE).getString(InstallReferrerReader.KEY_REFERRER, null)

    companion object {
        @JvmStatic
        val instance = ReferrerStore()
    }
}
