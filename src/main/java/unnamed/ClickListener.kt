package unnamed

import android.view.View
import androidx.activity.ComponentActivity

/** A click handler told apart by its kind: 5 is the toolbar's up button, which goes back. */
class ClickListener(private val kind: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            5 -> (owner as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        }
    }
}
