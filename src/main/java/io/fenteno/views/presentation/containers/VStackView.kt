package io.fenteno.views.presentation.containers

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout

/** A container that stacks its children vertically. */
class VStackView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    companion object {
        /** A vertical stack added to [parent], filling it. */
        @JvmStatic fun addTo(parent: FrameLayout): VStackView = VStackView(parent.context).also {
            parent.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }
}
