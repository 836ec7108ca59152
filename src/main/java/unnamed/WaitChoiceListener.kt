package unnamed

import android.content.DialogInterface

/**
 * Resumes the continuation with [LoadingFragment.LoadingState.WAIT] when the dialog button is clicked.
 */
private class WaitChoiceListener(
    cont: CancellableContImpl<LoadingFragment.LoadingState>,
) : DialogInterface.OnClickListener {
    private val cont: CancellableCont<LoadingFragment.LoadingState> = cont

    /**
     * Dismisses the dialog even when the continuation is no longer active.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        // A late click after cancellation or an earlier resume has no effect.
        if (cont.isActive) cont.resumeWith(Result.success(LoadingFragment.LoadingState.WAIT))
    }
}
