package unnamed

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Background executors, and the start of the one install-referrer read per install. */
object InstallReferrerReader {
    const val PREFS = "install_referrer"
    const val KEY_REFERRER = "referrer"

    private val io: Executor by lazy { Executors.newCachedThreadPool() }

    @JvmStatic fun ioExecutor(): Executor = io

    /**
     * Reads the Play install referrer once per install into the [PREFS] preferences; [onComplete]
     * runs when it is stored, when it can't be had, or at once when it was read before.
     */
    @JvmStatic
    fun runReferrer(context: Context, onComplete: () -> Unit) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.contains(KEY_REFERRER)) {
            onComplete()
            return
        }
        val client = InstallReferrerClient.newBuilder(context.applicationContext).build()
        client.startConnection(InstallReferrerListener(client, onComplete, context.applicationContext, prefs))
    }
}
