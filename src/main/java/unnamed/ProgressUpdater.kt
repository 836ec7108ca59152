package unnamed

import android.animation.ObjectAnimator
import android.graphics.Color
import android.widget.ProgressBar
import android.widget.TextView

/** The splash's progress bar and status line. */
class ProgressUpdater(private val progressBar: ProgressBar, private val statusText: TextView) {

    fun setProgress(progress: Int, text: String) {
        progressBar.progress = progress
        statusText.text = text
    }

    /** Moves the bar from [from] to [to] in an animation and shows [text]. */
    fun animateProgress(from: Int, to: Int, text: String) {
        statusText.text = text
        ObjectAnimator.ofInt(progressBar, "progress", from, to).setDuration(500L).start()
    }

    fun showError(text: String) {
        statusText.setTextColor(Color.rgb(0xFF, 0x8A, 0x80))
        statusText.text = text
    }
}
