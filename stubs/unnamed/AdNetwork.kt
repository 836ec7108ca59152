// Stand-in for the ad network SDK (Google Mobile Ads): no ad server can be had here. A request is
// answered on the main thread with a plain placeholder ad (a solid coloured view with a word), or
// fails: with "invalid request" for a blank ad unit id, and with "no fill" while `fill` is false,
// which tests set. Each shown ad reports one paid impression of `impressionValueMicros`.
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object AdNetwork {
    const val ERROR_INTERNAL = 0
    const val ERROR_INVALID_REQUEST = 1
    const val ERROR_NO_FILL = 3

    /** Whether requests are filled; a test sets it to false to see a failed load. */
    @JvmField @Volatile var fill = true

    /** What one impression earns, in micros of [CURRENCY]. */
    @JvmField @Volatile var impressionValueMicros = 1_000L
    const val CURRENCY = "USD"

    private val main = Handler(Looper.getMainLooper())

    /** Answers a request for [adUnitId] on the main thread: null when filled, else the error. */
    fun request(adUnitId: String, result: (LoadError?) -> Unit) {
        val error = when {
            adUnitId.isBlank() -> LoadError(ERROR_INVALID_REQUEST, "Invalid ad unit id")
            !fill -> LoadError(ERROR_NO_FILL, "No fill")
            else -> null
        }
        main.post { result(error) }
    }

    /** Shows a full-screen placeholder ad over [activity]; a tap closes it and runs [onDismissed]. */
    fun showFullScreen(activity: Activity, word: String, color: Int, onPaidEvent: (Long, String) -> Unit, onDismissed: () -> Unit) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val view = PlaceholderAdView(activity, word, color)
        view.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.setOnDismissListener { onDismissed() }
        dialog.show()
        onPaidEvent(impressionValueMicros, CURRENCY)
    }
}

/** The placeholder ad: a solid block in [color] with [word] on it in white. */
class PlaceholderAdView(context: Context, word: String, color: Int) : TextView(context) {
    /** Called once, on the first time the ad is on screen (its impression). */
    var onPaidEvent: ((Long, String) -> Unit)? = null
    private var paused = false
    private var impressed = false

    init {
        text = word
        setTextColor(Color.WHITE)
        setBackgroundColor(color)
        gravity = Gravity.CENTER
    }

    fun pause() { paused = true }
    fun resume() { paused = false; reportImpression() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        reportImpression()
    }

    private fun reportImpression() {
        if (impressed || paused || !isAttachedToWindow) return
        impressed = true
        onPaidEvent?.invoke(AdNetwork.impressionValueMicros, AdNetwork.CURRENCY)
    }
}
