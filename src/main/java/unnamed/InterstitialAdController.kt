package unnamed

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import com.zaldeno.core.ads.AdHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app's interstitial: one ad (meta ADMOB_INTERSTITIAL_ID) is loaded ahead and shown on request;
 * a load that takes longer than [TIMEOUT_MS] counts as failed.
 */
object InterstitialAdController {
    const val TIMEOUT_MS = 8_000L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var ad: LoadedInterstitial? = null
    private var retryManager: AdHelper.RetryManager? = null

    /** Waits for the load in progress: called with the loaded ad, or null when it failed. */
    private var waiting: ((LoadedInterstitial?) -> Unit)? = null

    /** The activity the last interstitial was shown over. */
    private var shownIn: Activity? = null

    @JvmStatic fun getActivity(controller: InterstitialAdController): Activity? = controller.shownIn

    fun isReady(): Boolean = ad != null

    fun isLoading(): Boolean = retryManager?.loadFinished == false

    fun load(activity: Activity) {
        if (ad != null || isLoading()) return
        val adUnitId = ServerConfig.metaString(activity, "com.zaldeno.core.ADMOB_INTERSTITIAL_ID") ?: return
        val retry = AdHelper.RetryManager("Interstitial", TIMEOUT_MS) { finishLoad(null) }
        retryManager = retry
        retry.startTimeout(scope)
        InterstitialAdLoader(adUnitId).load(
            object : LoadListener {
                override fun onLoaded(ad: LoadedAd) {
                    if (retryManager === retry) finishLoad(ad as LoadedInterstitial)
                }

                override fun onLoadFailed() {
                    if (retryManager === retry) finishLoad(null)
                }
            },
            ResponseHandler(ResponseHandler.State(adUnitId)) { error ->
                AppLog.warning("Interstitial failed to load: ${error.message} (code ${error.code})")
            }
        )
    }

    private fun finishLoad(loaded: LoadedInterstitial?) {
        retryManager?.loadFinished = true
        retryManager = null
        ad = loaded
        waiting?.let {
            waiting = null
            it(loaded)
        }
    }

    /**
     * Shows the interstitial, then runs [onDone]. Without a loaded ad it waits for one behind a
     * loading dialog, or with [skipLoader] goes on at once and leaves the load for the next time.
     */
    fun show(activity: Activity, onDone: () -> Unit, skipLoader: Boolean) {
        ad?.let {
            present(activity, it, onDone)
            return
        }
        load(activity)
        if (skipLoader || !isLoading()) {
            onDone()
            return
        }
        val loader = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
        waiting = { loaded ->
            loader.dismiss()
            if (loaded != null && !activity.isFinishing) present(activity, loaded, onDone) else onDone()
        }
    }

    private fun present(activity: Activity, loaded: LoadedInterstitial, onDone: () -> Unit) {
        ad = null
        shownIn = activity
        loaded.show(activity, { valueMicros, currency -> CompositeCallback(0, this).onPaidEvent(AdRevenue(valueMicros, currency)) }) {
            onDone()
            load(activity)
        }
    }
}

/** Shows the interstitial (see InterstitialAdController.show). */
fun AppConfig.showInterstitial(activity: Activity, onDone: () -> Unit, skipLoader: Boolean) =
    InterstitialAdController.show(activity, onDone, skipLoader)

/** Loads an interstitial unless one is loaded or loading. */
fun AppConfig.reloadInterstitialAd(activity: Activity) = InterstitialAdController.load(activity)
