/*
 * Runs the app's start with the paywall SDK and checks the screens it puts over MainActivity. It
 * covers the onboarding's rendered texts and buttons, stacking and closing placements, links,
 * store actions, promo code redemption from a deep link, and PaywallState's show and dismiss.
 * Helpers find the presentation on top, flatten its view tree to click buttons by text, and run
 * presentation actions through ActionsOrchestrator on the SDK's coroutine scope. They also capture
 * the next activity an action starts. Tests that inspect screens set userClosesPaywall to false
 * before launching, so the onboarding stays open.
 */
package com.zaldeno.core.activity

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.test.core.app.ApplicationProvider
import com.zaldeno.core.AppStart
import com.zaldeno.core.R
import io.fenteno.common.ActionsOrchestrator
import io.fenteno.common.fentenoScope
import io.fenteno.ext.ActionType
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYInterceptResult
import io.fenteno.ext.State
import io.fenteno.ext.presentation.PLYPresentationAction
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.PLYTVLinkActivity
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.presentation.PLYPresentationActivity
import io.fenteno.views.presentation.PLYPresentationViewController
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.PaywallState
import unnamed.RemoteConfig
import unnamed.WebViewFragment

/**
 * The paywall SDK from the app's start: the start sequence and the onboarding paywall (its texts and actions),
 * placements over the main screen, a promo code redeemed through a deep link.
 */
@RunWith(RobolectricTestRunner::class)
class PaywallFromStartTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun started(run: AppStart) = run.launchToWebApp()
    /**
     * Null when no presentation is current.
     */
    private fun placementShown() = PLYPresentationViewController.current?.presentation?.placementId

    private fun top() = PLYPresentationViewController.currentActivity as PLYPresentationActivity

    /** Starts the app; the user leaves the onboarding paywall open. */
    private fun onboardingOpen(run: AppStart): PLYPresentationActivity {
        run.userClosesPaywall = false
        run.launch()
        assertTrue(run.runUntil { placementShown() == "onboarding" })
        return top()
    }

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private fun PLYPresentationActivity.texts() = findViewById<View>(R.id.content).all().filterIsInstance<TextView>()

    /**
     * Throws NoSuchElementException when no Button has exactly that text.
     */
    private fun PLYPresentationActivity.click(title: String) = texts().first { it is Button && it.text.toString() == title }.performClick()

    /** Runs [action] through the queue for the screen on top, as its buttons do; gives the failure, if any. */
    private fun runAction(run: AppStart, action: PLYPresentationAction): Throwable? {
        var result: Result<Unit>? = null
        // The enqueue runs on the SDK's scope, not the test thread; runCatching turns a thrown
        // failure into the result so callers can assert on its message.
        fentenoScope.launch { result = runCatching { ActionsOrchestrator.enqueue(action, PLYPresentationViewController.current) } }
        // The wait is on the result, not on the screen, since an action may fail without changing
        // any view.
        assertTrue(run.idleUntil(60) { result != null })
        return result!!.exceptionOrNull()
    }

    /** The activity that [act] starts. */
    private fun startedBy(run: AppStart, act: () -> Unit): Intent {
        // Clearing first keeps an activity started earlier from being taken for the one act
        // starts.
        shadowOf(app).clearNextStartedActivities()
        act()
        var intent: Intent? = null
        // also keeps the popped intent before the null check, because reading nextStartedActivity
        // again would pop the following one.
        assertTrue(run.idleUntil(60) { shadowOf(app).nextStartedActivity?.also { intent = it } != null })
        return intent!!
    }

    @Test
    fun start_showsTheOnboardingWithEachTagKindRendered_loginRendersItAgain_andMainFollowsItsClose() = AppStart().use { run ->
        val onboarding = onboardingOpen(run)
        assertTrue(Fenteno.isStarted)
        val texts = onboarding.texts().map { it.text.toString() }
        // markdown, {{user.name | default}}, price tags and the countdown
        val title = onboarding.texts().first().text as Spanned
        assertEquals("Welcome to Premium, friend", title.toString())
        assertEquals(Typeface.BOLD, title.getSpans(0, title.length, StyleSpan::class.java).single().style)
        assertTrue(texts.toString(), "Yearly: €39.99 per year" in texts)
        // The countdown changes while it runs, so only its shape is matched: a day count, then
        // hh:mm:ss.
        assertTrue(texts.toString(), texts.any { it.matches(Regex("€39.99 €19.99 for 1 year, ends in 1d \\d\\d:\\d\\d:\\d\\d")) })

        // the start logged the device in, so a login renders the screen again for the user
        Fenteno.setUserAttribute("name", "Bea")
        try {
            onboarding.click("Log in")
            assertTrue(run.idleUntil(60) { onboarding.texts().first().text.toString() == "Welcome to Premium, Bea" })
        } finally {
            Fenteno.setUserAttribute("name", null)
        }

        // Closing with reason user ends the onboarding; the start then shows WebViewFragment and
        // records onboarding_displayed.
        Fenteno.closeDisplayedPresentations("user")
        assertTrue(run.runUntil { run.shownFragment is WebViewFragment })
        assertTrue(RemoteConfig.getBoolean("onboarding_displayed", false))
        assertFalse(PaywallState.isVisible())
    }

    @Test
    fun onboarding_opensAnotherPlacementAndPresentation_closeClosesTheTop_closeAllEveryScreen() = AppStart().use { run ->
        val onboarding = onboardingOpen(run)
        onboarding.click("See more")
        assertTrue(run.runUntil { placementShown() == "premium_button" })
        val premium = top()
        // OpenPresentation by id stacks a third screen, for placement onfocus; null means the
        // action did not fail.
        assertEquals(null, runAction(run, PLYPresentationAction.OpenPresentation("pres_onfocus")))
        assertTrue(run.runUntil { placementShown() == "onfocus" })

        // Close ends only the top screen and returns to premium; that screen's button container
        // then closes every presentation, the onboarding included.
        top().click("Close")
        assertTrue(run.runUntil { PLYPresentationViewController.currentActivity === premium })
        premium.findViewById<View>(R.id.button_container).performClick()
        assertTrue(run.runUntil { run.shownFragment is WebViewFragment })
        assertTrue(onboarding.isFinishing && premium.isFinishing)
        assertFalse(PaywallState.isVisible())
    }

    @Test
    fun onboardingLinks_openTheWebViewScreen_theTvLinkScreen_orAnotherApp() = AppStart().use { run ->
        val onboarding = onboardingOpen(run)
        val terms = onboarding.texts().single { it.text.toString() == "Terms of use" }
        // The terms text holds exactly one ClickableSpan; clicking it opens PLYWebViewActivity on
        // the paywall's base URL plus /terms.
        val link = (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).single()
        startedBy(run) { link.onClick(terms) }.let {
            assertEquals(PLYWebViewActivity::class.java.name, it.component!!.className)
            assertEquals("${run.paywall!!.baseUrl}/terms", it.getStringExtra(PLYWebViewActivity.EXTRA_URL))
        }
        // With the leanback feature on, the same link goes to PLYTVLinkActivity instead.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertEquals(PLYTVLinkActivity::class.java.name, startedBy(run) { link.onClick(terms) }.component!!.className)

        // A Navigate action with a mailto Uri starts another activity whose data is that same Uri.
        val mail = startedBy(run) { assertEquals(null, runAction(run, PLYPresentationAction.Navigate(null, Uri.parse("mailto:help@example.com")))) }
        assertEquals(Uri.parse("mailto:help@example.com"), mail.data)
    }

    @Test
    fun onboardingStoreActions_endUnpaid_promoCodeOpensTheStore_andAnInterceptorRefusesRestore() = AppStart().use { run ->
        val onboarding = onboardingOpen(run)
        val plan = onboarding.properties!!.presentation.plans.first()
        // With no store available, purchase and restore both fail with a message starting Store
        // unavailable, so nothing is paid.
        assertTrue(runAction(run, PLYPresentationAction.Purchase(plan, plan.offer))!!.message!!.startsWith("Store unavailable"))
        assertTrue(runAction(run, PLYPresentationAction.Restore)!!.message!!.startsWith("Store unavailable"))

        assertEquals(Uri.parse(PLYStoreManager.promoCodeUrl), startedBy(run) { onboarding.click("Redeem a code") }.data)

        // Shorter polling and timeout values let the web checkout reach WebCheckoutFinished within
        // the 60 second wait.
        PLYManager.configure(app, PLYManager.configuration.copy(webCheckoutPollingFrequency = 100, webCheckoutTimeout = 1_000))
        val checkout = startedBy(run) { onboarding.click("Pay on the web") }
        // The checkout link carries the SDK's stored user id as client_reference_id.
        assertEquals(PLYUserDataStorage.userId, checkout.data!!.getQueryParameter("client_reference_id"))
        assertTrue(run.idleUntil(60) { (PLYStoreManager.state as? State.WebCheckoutFinished)?.paid == false })

        // An interceptor returning FAILED makes restore fail with the interceptor's message;
        // finally removes it so it does not reach other tests.
        Fenteno.setPaywallActionInterceptor(ActionType.restore) { _, _ -> PLYInterceptResult.FAILED }
        try {
            assertEquals("Action restore failed in interceptor", runAction(run, PLYPresentationAction.Restore)?.message)
        } finally {
            Fenteno.setPaywallActionInterceptor(ActionType.restore, null)
        }
    }

    @Test
    fun redeemLink_pollsTheReceipt_acceptedAndRefusedEndInTheirAlertOnMain() = AppStart().use { run ->
        started(run)
        run.controller.pause().resume()
        // One day in milliseconds: WELCOME expires a day from now and SPRING expired a day ago, so
        // one redemption succeeds and the other gets the expired title.
        val day = 86_400_000L
        run.paywall!!.addPromoCode("WELCOME", System.currentTimeMillis() + day, "ann@example.com")
        run.paywall!!.addPromoCode("SPRING", System.currentTimeMillis() - day, "bob@example.com")
        for ((code, title) in listOf("WELCOME" to R.string.ply_redemption_success_title, "SPRING" to R.string.ply_redemption_expired_title)) {
            // Reset so getLatestAlertDialog can only return this code's alert.
            ShadowAlertDialog.reset()
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("zaldeno://internal/ply/redeem/$code"))
            // create() alone is enough for the link to start the redemption.
            Robolectric.buildActivity(DeepLinkActivity::class.java, link).create()
            assertTrue(run.idleUntil(60) { run.activity.supportFragmentManager.findFragmentByTag("PLYRedemptionProgressDialog") != null })
            assertTrue(run.idleUntil(60) { ShadowAlertDialog.getLatestAlertDialog() != null })
            // The progress dialog must be gone once the alert is shown.
            assertEquals(null, run.activity.supportFragmentManager.findFragmentByTag("PLYRedemptionProgressDialog"))
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            // The alert is built on MainActivity, not on the link's activity.
            assertEquals(run.activity, (alert.context as ContextWrapper).baseContext)
            assertEquals(app.getString(title), shadowOf(alert).title.toString())
        }
        // The last alert is SPRING's, and its message holds the masked email.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString().contains("b***@example.com"))
    }

    @Test
    fun twoPlacements_showOverMain_runPostedActions_andTheDismissRestoresMain() = AppStart().use { run ->
        started(run)
        val banner = run.activity.findViewById<ConstraintLayout>(R.id.admob_banner_container_parent)
        // The banner parent's colour before any paywall; when it had no ColorDrawable, white is
        // expected after each dismissal.
        val before = (banner.background as? ColorDrawable)?.color
        for (placement in listOf("premium_button", "onfocus")) {
            var ran = false
            // An action posted before showPaywall must have run by the time the placement is
            // displayed.
            PaywallState.post { ran = true }
            PaywallState.showPaywall(run.activity, placement)
            assertTrue(run.idleUntil(60) { run.displayPaywall() != null })
            assertEquals(placement, placementShown())
            assertTrue(ran)
            // The banner is recoloured while the paywall shows, and the dismissal must restore the
            // colour from before.
            banner.setBackgroundColor(Color.MAGENTA)
            Fenteno.closeDisplayedPresentations("user")
            assertTrue(run.runUntil { !PaywallState.isVisible() })
            assertEquals(before ?: Color.WHITE, (banner.background as ColorDrawable).color)
        }
    }
}
