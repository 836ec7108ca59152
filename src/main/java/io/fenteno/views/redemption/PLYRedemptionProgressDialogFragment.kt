/*
 * Shows a title and message passed in through fragment arguments. The dialog cannot be dismissed
 * by the user, so it stays up until code dismisses it.
 */
package io.fenteno.views.redemption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import io.fenteno.databinding.PlyRedemptionProgressDialogFragmentBinding

/** The progress dialog shown while a redemption's receipt is polled; it can't be cancelled. */
class PLYRedemptionProgressDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back presses and taps outside do not close the dialog.
        isCancelable = false
        val binding = PlyRedemptionProgressDialogFragmentBinding.inflate(inflater, container, false)
        // requireArguments throws if the fragment was created without arguments, so build it
        // through newInstance.
        binding.redemptionProgressTitle.text = requireArguments().getString(ARG_TITLE)
        binding.redemptionProgressMessage.text = requireArguments().getString(ARG_MESSAGE)
        return binding.root
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        /**
         * The strings go in the arguments Bundle so that a fragment the system recreates with the
         * no-argument constructor still has them.
         */
        fun newInstance(title: String, message: String) = PLYRedemptionProgressDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
            }
        }
    }
}
