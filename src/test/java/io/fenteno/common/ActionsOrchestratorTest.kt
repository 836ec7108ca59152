package io.fenteno.common

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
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
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.views.PLYTVLinkActivity
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.presentation.PLYPresentationActivity
import io.fenteno.views.presentation.PLYPresentationViewController
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionsOrchestratorTest {
    private fun View.find(predicate: (View) -> Boolean): List<View> =
        (if (predicate(this)) listOf(this) else emptyList()) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).find(predicate) } } ?: emptyList())

    private fun PLYPresentationActivity.click(title: String) =
        findViewById<View>(R.id.content).find { it is Button && it.text.toString() == title }.single().performClick()

    private fun PLYPresentationActivity.texts() = findViewById<View>(R.id.content).find { it is TextView }.map { (it as TextView).text.toString() }

    /** Runs an action through the queue as a presentation's button does, and gives its end. */
    private fun run(action: PLYPresentationAction): Result<Unit> {
        var result: Result<Unit>? = null
        fentenoScope.launch { result = runCatching { ActionsOrchestrator.enqueue(action, PLYPresentationViewController.current) } }
        waitFor { result != null }
        return result!!
    }

    private fun nextIntent(): Intent {
        var intent: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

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

        second.click("Close")
        waitFor { second.isFinishing }
        assertFalse(first.isFinishing)

        val third = show("onfocus")
        assertTrue(run(PLYPresentationAction.CloseAll("done")).isSuccess)
        assertTrue(first.isFinishing && third.isFinishing)
        destroyFinishedScreens()
        assertEquals("done", dismissed!!.closeReason)
    }

    @Test
    fun navigate_opensWebViewScreen_tvLinkScreen_orAnotherApp() {
        startSdk()
        show("onboarding")
        run(PLYPresentationAction.Navigate("Terms", Uri.parse("https://example.com/terms")))
        nextIntent().let {
            assertEquals(PLYWebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://example.com/terms", it.getStringExtra(PLYWebViewActivity.EXTRA_URL))
        }
        run(PLYPresentationAction.Navigate(null, Uri.parse("mailto:help@example.com")))
        assertEquals(Uri.parse("mailto:help@example.com"), nextIntent().data)

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        run(PLYPresentationAction.Navigate(null, Uri.parse("https://example.com/terms")))
        nextIntent().let {
            assertEquals(PLYTVLinkActivity::class.java.name, it.component!!.className)
            assertEquals("example.com", it.getStringExtra(PLYWebViewActivity.EXTRA_TITLE))
        }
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
        assertEquals(listOf(PLYEvent.PlacementOpened("premium_button"), PLYEvent.PresentationOpened("pres_onfocus")), events)
        // the screen the action came from is left without its progress indicator
        assertEquals(View.GONE, second.findViewById<View>(R.id.contentLoadingProgress).visibility)
    }

    @Test
    fun purchaseAndRestore_failWhileTheStoreAnswersUnpaid() {
        startSdk()
        var dismissed: PLYPresentationOutcome? = PLYPresentationOutcome()
        Fenteno.setDefaultPresentationDismissHandler { dismissed = it }
        val screen = show("onboarding")
        val plan = screen.properties!!.presentation.plans.first()

        assertTrue(run(PLYPresentationAction.Purchase(plan)).exceptionOrNull()!!.message!!.startsWith("Store unavailable"))
        assertTrue(run(PLYPresentationAction.Restore).exceptionOrNull() is ActionFailedException)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.contentLoadingProgress).visibility)
        run(PLYPresentationAction.Close())
        destroyFinishedScreens()
        assertNull(dismissed!!.result)
    }

    @Test
    fun webCheckout_opensTheCheckoutWithTheClientReference_andEndsUnpaid() {
        startSdk(userId = "user-7")
        show("onboarding").click("Pay on the web")
        val checkout = nextIntent()
        assertEquals(Intent.ACTION_VIEW, checkout.action)
        assertEquals("user-7", checkout.data!!.getQueryParameter("client_reference_id"))
        assertTrue(checkout.data.toString().startsWith("http://localhost:"))

        val result = run(PLYPresentationAction.WebCheckout(checkout.data!!, "user-7", "client_reference_id", PLYWebCheckoutProvider.STRIPE))
        assertEquals("Web checkout not paid", result.exceptionOrNull()!!.message)
    }

    @Test
    fun promoCode_opensTheStoreRedeemPage() {
        startSdk()
        show("onboarding").click("Redeem a code")
        assertEquals(Uri.parse("https://play.google.com/redeem"), nextIntent().data)
    }

    @Test
    fun login_refreshesTheScreenForTheLoggedInUser() {
        startSdk()
        Fenteno.setPaywallActionInterceptor(ActionType.login) { _, _ ->
            Fenteno.userLogin("bea-1")
            Fenteno.setUserAttribute("name", "Bea")
            PLYInterceptResult.NOT_HANDLED
        }
        val screen = show("premium_button")
        assertTrue(screen.texts().toString(), "Go Premium, friend" in screen.texts())
        screen.click("Log in")
        waitFor { "Go Premium, Bea" in screen.texts() }
    }

    @Test
    fun refusedActions_interceptorFailure_andObserverModePurchase() {
        startSdk()
        val plan = show("onboarding").properties!!.presentation.plans.first()
        Fenteno.setPaywallActionInterceptor(ActionType.restore) { _, _ -> PLYInterceptResult.FAILED }
        assertEquals("Action restore failed in interceptor", run(PLYPresentationAction.Restore).exceptionOrNull()!!.message)

        Fenteno.Builder(app).apiKey("any").runningMode(PLYRunningMode.Observer).build()
        try {
            assertTrue(run(PLYPresentationAction.Purchase(plan)).isSuccess)
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            Fenteno.Builder(app).runningMode(PLYRunningMode.Full).build()
        }
    }
}
