/*
 * Checks view tree walking, the gesture helper's scale factors, font result delivery and the
 * back-progress animation of a bottom container. Each check works on real views or on plain
 * fields.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewGestureFontTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun viewSequencesWalkRootThenDescendants() {
        val leaf = TextView(context)
        val inner = FrameLayout(context).apply { addView(leaf) }
        val button = TextView(context)
        val root = LinearLayout(context).apply { addView(inner); addView(button) }

        // AllViewsSequence yields inside a sequence builder in depth-first order: each view before
        // its children, and children in order.
        assertEquals(listOf(root, inner, leaf, button), sequence { AllViewsSequence(root) }.toList())
        assertEquals(listOf(leaf), sequence { AllViewsSequence(leaf) }.toList())
        // Gives only direct children, not the leaf inside inner.
        assertEquals(listOf(inner, button), ViewChildrenMapper(root)!!.asSequence().toList())
        // A plain view has no child iterator at all.
        assertNull(ViewChildrenMapper(leaf))
    }

    @Test
    fun scaleFactorFollowsTheSpans() {
        val helper = ScaleGestureHelper(context, object : ScaleObserver {})
        helper.initialSpan = 100f
        helper.currentSpan = 150f
        // In state 0 the factor is the current span over the initial span: 150 / 100 = 1.5.
        assertEquals(1.5f, helper.computeScaleFactor())
        helper.state = 1
        // In state 1 the same spans give 1.25, and 0.75 once the span is shrinking.
        assertEquals(1.25f, helper.computeScaleFactor())
        helper.isSpanDecreasing = true
        assertEquals(0.75f, helper.computeScaleFactor())
        // A starting span within the touch slop gives no scale.
        helper.initialSpan = 1f
        assertEquals(1f, helper.computeScaleFactor())
        helper.state = 0
        // A zero starting span also gives 1.
        helper.initialSpan = 0f
        assertEquals(1f, helper.computeScaleFactor())
    }

    @Test
    fun typefaceResultFallsBackOnFailureAndStopsWhenCancelled() {
        val results = ArrayList<Typeface>()
        val handler = TypefaceResultHandler({ results.add(it) }, Typeface.SERIF)
        // The first two outcomes are delivered in turn: the found font, then the fallback for the
        // failure.
        handler.onFontRetrieved(Typeface.MONOSPACE, true)
        handler.onFontRetrievalFailed(-3)
        handler.cancelled = true
        // Once cancelled, results are dropped.
        handler.onFontRetrieved(Typeface.SANS_SERIF, false)
        assertEquals(listOf(Typeface.MONOSPACE, Typeface.SERIF), results)
    }

    @Test
    fun backProgressShrinksTheContainerTowardItsBottom() {
        val child = TextView(context)
        val view = FrameLayout(context).apply { addView(child) }
        val animator = BottomContainerBackAnimator(view)
        // Not laid out yet: nothing to scale.
        animator.updateProgress(1f)
        assertEquals(1f, view.scaleX)

        // After layout the view is 400 by 200.
        view.layout(0, 0, 400, 200)
        animator.updateProgress(1f)
        val density = context.resources.displayMetrics.density
        // The shrink is 24 dp on each axis. At density 1, scaleX = 1 - 24/400 = 0.94 and scaleY =
        // 1 - 24/200 = 0.88.
        assertEquals(1f - 24 * density / 400, view.scaleX, 1e-4f)
        assertEquals(1f - 24 * density / 200, view.scaleY, 1e-4f)
        // The pivot sits on the bottom edge, so the view shrinks toward it.
        assertEquals(200f, view.pivotY)
        // The child's scaleY is scaleX / scaleY, about 1.068 at density 1. Combined with the
        // parent's 0.88, this gives the child a vertical scale equal to the container's horizontal
        // one.
        assertEquals(view.scaleX / view.scaleY, child.scaleY, 1e-4f)
    }
}
