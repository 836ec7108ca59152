package io.fenteno.common

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import io.fenteno.FentenoTestSupport
import io.fenteno.FentenoTestSupport.app
import io.fenteno.FentenoTestSupport.destroyFinishedScreens
import io.fenteno.FentenoTestSupport.fetch
import io.fenteno.FentenoTestSupport.openNextScreen
import io.fenteno.FentenoTestSupport.startSdk
import io.fenteno.FentenoTestSupport.waitFor
import io.fenteno.R
import io.fenteno.ext.ActionType
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYInterceptResult
import io.fenteno.ext.PLYRunningMode
import io.fenteno.ext.presentation.PLYPresentationAction
import io.fenteno.ext.presentation.PLYPresentationOutcome
import io.fenteno.views.presentation.PLYPresentationActivity
import io.fenteno.views.presentation.PLYPresentationViewController
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionsOrchestratorTest {
    @After
    fun cleanUp() = FentenoTestSupport.cleanUp()

    /**
     * Collects this view and every descendant that matches, depth first, so a button is found
     * anywhere in the layout.
     */
    private fun View.find(predicate: (View) -> Boolean): List<View> =
        (if (predicate(this)) listOf(this) else emptyList()) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).find(predicate) } } ?: emptyList())

    /**
     * single() fails the test when no button, or more than one, carries the title.
     */
    private fun PLYPresentationActivity.click(title: String) =
        findViewById<View>(R.id.content).find { it is Button && it.text.toString() == title }.single().performClick()

    /** Runs an action through the queue as a presentation's button does, and gives its end. */
    private fun run(action: PLYPresentationAction): Result<Unit> {
        // The result is set when enqueue returns or throws; runCatching turns a thrown failure
        // into a failed Result.
        var result: Result<Unit>? = null
        fentenoScope.launch { result = runCatching { ActionsOrchestrator.enqueue(action, PLYPresentationViewController.current) } }
        waitFor { result != null }
        return result!!
    }

    /**
     * Displays the fetched presentation, then builds the activity from the intent that display
     * started.
     */
    private fun show(placementId: String): PLYPresentationActivity {
        fetch(placementId).display(app)
        return openNextScreen()
    }

    @Test
    fun close_closesTheTopScreen_andCloseAllEveryScreen_withTheOutcome() {
        startSdk()
        var dismissed: PLYPresentationOutcome? = null
        Fenteno.setDefaultPresentationDismissHandler { dismissed = it }
        val first = show("onboarding")
        val second = show("premium_button")

        // A Close button finishes only the top screen; CloseAll below finishes every screen.
        second.click("Close")
        waitFor { second.isFinishing }
        assertFalse(first.isFinishing)

        val third = show("onfocus")
        assertTrue(run(PLYPresentationAction.CloseAll("done")).isSuccess)
        assertTrue(first.isFinishing && third.isFinishing)
        // The outcome is read only after the finished screens are destroyed, as the system would
        // destroy them.
        destroyFinishedScreens()
        assertEquals("done", dismissed!!.closeReason)
    }

    @Test
    fun openPlacementAndPresentation_showTheOtherPresentation() {
        startSdk()
        val events = mutableListOf<PLYEvent>()
        Fenteno.setEventListener { events += it }
        show("onboarding").click("See more")
        val second = openNextScreen()
        assertEquals("pres_premium_button", second.properties!!.presentation.id)

        run(PLYPresentationAction.OpenPresentation("pres_onfocus"))
        assertEquals("pres_onfocus", openNextScreen().properties!!.presentation.id)
        // Equality with the whole list means showing onboarding through fetch and display adds no
        // event.
        assertEquals(listOf(PLYEvent.PlacementOpened("premium_button"), PLYEvent.PresentationOpened("pres_onfocus")), events)
        // the screen the action came from is left without its progress indicator
        assertEquals(View.GONE, second.findViewById<View>(R.id.contentLoadingProgress).visibility)
    }

    @Test
    fun purchaseAndRestore_failWhileTheStoreAnswersUnpaid() {
        startSdk()
        // Starts non-null, so the final assertNull shows that the handler ran and set an outcome
        // with no purchase result.
        var dismissed: PLYPresentationOutcome? = PLYPresentationOutcome()
        Fenteno.setDefaultPresentationDismissHandler { dismissed = it }
        val screen = show("onboarding")
        val plan = screen.properties!!.presentation.plans.first()

        assertTrue(run(PLYPresentationAction.Purchase(plan)).exceptionOrNull()!!.message!!.startsWith("Store unavailable"))
        assertTrue(run(PLYPresentationAction.Restore).exceptionOrNull() is ActionFailedException)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.contentLoadingProgress).visibility)
        // The queue still runs this close after the two failed actions.
        run(PLYPresentationAction.Close())
        destroyFinishedScreens()
        assertNull(dismissed!!.result)
    }

    @Test
    fun refusedActions_interceptorFailure_andObserverModePurchase() {
        startSdk()
        val plan = show("onboarding").properties!!.presentation.plans.first()
        Fenteno.setPaywallActionInterceptor(ActionType.restore) { _, _ -> PLYInterceptResult.FAILED }
        assertEquals("Action restore failed in interceptor", run(PLYPresentationAction.Restore).exceptionOrNull()!!.message)

        // Building with Observer mode changes the SDK's running mode for every later test, so the
        // finally block builds again with Full.
        Fenteno.Builder(app).apiKey("any").runningMode(PLYRunningMode.Observer).build()
        try {
            assertTrue(run(PLYPresentationAction.Purchase(plan)).isSuccess)
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            Fenteno.Builder(app).runningMode(PLYRunningMode.Full).build()
        }
    }
}
