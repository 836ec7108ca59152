package unnamed

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes the continuation with [LoadingFragment.LoadingState.WAIT] when the dialog button is clicked.
 */
internal class WaitChoiceListener(
    private val cont: CancellableContinuation<LoadingFragment.LoadingState>,
) : DialogInterface.OnClickListener {

    /**
     * Dismisses the dialog even when the continuation is no longer active.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // A late click after cancellation or an earlier resume has no effect.
        if (cont.isActive) cont.resumeWith(Result.success(LoadingFragment.LoadingState.WAIT))
    }
}
