package io.fenteno.views.presentation

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.fenteno.common.containsCountdownTag
import io.fenteno.common.fentenoScope
import io.fenteno.common.isTV
import io.fenteno.databinding.PlyActivityBinding
import io.fenteno.databinding.PlyFlowDialogFragmentBinding
import io.fenteno.databinding.PlyFlowModalFragmentBinding
import io.fenteno.databinding.PlyFragmentTvTemplateBinding
import io.fenteno.databinding.PlyTemplateTvViewBinding
import io.fenteno.databinding.PlyTemplateViewBinding
import io.fenteno.ext.ActionType
import io.fenteno.internal.presentation.models.Action
import io.fenteno.views.presentation.models.PLYTransitionType
import kotlinx.coroutines.launch

/** A presentation's screen: full screen, or in a bottom sheet (modal) or dialog, or the TV template. */
class PLYPresentationActivity : FragmentActivity() {
    internal var properties: PresentationProperties? = null
    private val fragment get() = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? PLYPresentationFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val presentation = PLYPresentationViewController.presentation(intent.getStringExtra(EXTRA_KEY)) ?: return finish()
        properties = PresentationProperties(presentation)
        val host: Int
        if (isTV()) {
            val tv = PlyFragmentTvTemplateBinding.inflate(layoutInflater)
            setContentView(tv.root)
            host = tv.childFragment.id
        } else {
            val activity = PlyActivityBinding.inflate(layoutInflater)
            host = activity.plyFragment.id
            when (PLYTransitionType.from(intent.getStringExtra(EXTRA_TRANSITION))) {
                PLYTransitionType.MODAL -> PlyFlowModalFragmentBinding.inflate(layoutInflater).also {
                    it.plyBottomSheetContainer.addView(activity.root)
                    it.plyBottomSheetScrim.setOnClickListener { start(Action(ActionType.close)) }
                    setContentView(it.root)
                }
                PLYTransitionType.DIALOG -> PlyFlowDialogFragmentBinding.inflate(layoutInflater).also {
                    it.plyDialogContainer.addView(activity.root)
                    setContentView(it.root)
                }
                else -> setContentView(activity.root)
            }
        }
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(host, PLYPresentationFragment(), FRAGMENT_TAG).commitNow()
        PLYPresentationViewController.attach(this)
    }

    override fun onResume() {
        super.onResume()
        if (properties != null) PLYPresentationViewController.attach(this)
    }

    override fun onDestroy() {
        PLYPresentationViewController.detach(this, intent.getStringExtra(EXTRA_KEY))
        super.onDestroy()
    }

    internal fun render() = fragment?.render()

    internal fun setProgress(visible: Boolean) {
        fragment?.progress?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    internal fun start(action: Action) {
        fentenoScope.launch { action.start(properties) }
    }

    companion object {
        const val EXTRA_KEY = "io.fenteno.presentation"
        const val EXTRA_TRANSITION = "io.fenteno.transition"
        private const val FRAGMENT_TAG = "ply_presentation"
    }
}

/** Draws the presentation: its texts, one button per action, back (close) and close-all buttons. */
class PLYPresentationFragment : Fragment() {
    private var content: ViewGroup? = null
    internal var progress: ProgressBar? = null
    private val screen get() = requireActivity() as PLYPresentationActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (requireContext().isTV()) {
            val binding = PlyTemplateTvViewBinding.inflate(inflater, container, false)
            content = binding.content
            progress = binding.contentLoadingProgress
            return binding.root
        }
        val binding = PlyTemplateViewBinding.inflate(inflater, container, false)
        content = binding.content
        progress = binding.contentLoadingProgress
        binding.backButtonContainer.setOnClickListener { screen.start(Action(ActionType.close)) }
        binding.buttonContainer.setOnClickListener { screen.start(Action(ActionType.close_all)) }
        screen.properties?.presentation?.closeButtonColor()?.let { binding.buttonText.setTextColor(Color.parseColor(it)) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        screen.properties?.presentation?.backgroundColor()?.let { view.setBackgroundColor(Color.parseColor(it)) }
        render()
    }

    internal fun render() {
        val presentation = screen.properties?.presentation ?: return
        val column = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val countdowns = mutableListOf<() -> Unit>()
        for (text in presentation.texts) {
            val plan = presentation.plan(text.planVendorId) ?: presentation.plans.firstOrNull()
            val view = TextView(requireContext())
            val bind = { PLYTextRenderer.bind(view, text.text, plan, presentation.countdownEnd) }
            bind()
            if (presentation.countdownEnd != null && text.text.containsCountdownTag()) countdowns += bind
            column.addView(view)
        }
        // countdown texts are drawn again every second while the view is shown
        if (countdowns.isNotEmpty()) column.post(object : Runnable {
            override fun run() {
                if (!column.isAttachedToWindow) return
                countdowns.forEach { it() }
                column.postDelayed(this, 1_000)
            }
        })
        for (button in presentation.buttons) {
            val plan = presentation.plan(button.action.planVendorId) ?: presentation.plans.firstOrNull()
            column.addView(Button(requireContext()).apply {
                text = PLYTextRenderer.render(button.title, plan, presentation.countdownEnd)
                setOnClickListener { screen.start(button.action) }
            })
        }
        content?.removeAllViews()
        content?.addView(ScrollView(requireContext()).apply { addView(column) })
    }
}
