/*
 * Shows two placements in turn and collects every TextView's text under the content view. It
 * checks that each screen renders its own presentation, plan prices and countdown, and that the
 * latest screen becomes the current activity.
 */
package io.fenteno.views.presentation

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.fenteno.FentenoTestSupport
import io.fenteno.FentenoTestSupport.app
import io.fenteno.FentenoTestSupport.fetch
import io.fenteno.FentenoTestSupport.openNextScreen
import io.fenteno.FentenoTestSupport.startSdk
import io.fenteno.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PresentationDisplayTest {
    @After
    fun cleanUp() = FentenoTestSupport.cleanUp()

    /**
     * Depth first over the view tree; a view that is neither a TextView nor a ViewGroup adds
     * nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun twoPlacements_showTheirOwnPresentationAndPlans() {
        startSdk()
        fetch("onboarding").display(app)
        val onboarding = openNextScreen().findViewById<View>(R.id.content).texts()
        assertTrue(onboarding.toString(), "Welcome to Premium, friend" in onboarding)
        assertTrue("Monthly: €4.99 per month" in onboarding)
        assertTrue("Yearly: €39.99 per year" in onboarding)
        // Only the prefix is compared, because the countdown's seconds move on while the test
        // runs.
        assertTrue(onboarding.toString(), onboarding.any { it.startsWith("€39.99 €19.99 for 1 year, ends in 1d 23:59:") })

        fetch("deeplink").display(app)
        val deeplink = openNextScreen()
        val texts = deeplink.findViewById<View>(R.id.content).texts()
        assertTrue(texts.toString(), "Weekly: €1.99 per week" in texts)
        assertTrue("Subscribe €1.99" in texts)
        // The second screen opened replaces the first as currentActivity.
        assertEquals(deeplink, PLYPresentationViewController.currentActivity)
    }
}
