package com.zaldeno.core.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.test.core.app.ApplicationProvider
import com.zaldeno.core.AppStart
import com.zaldeno.core.R
import io.fenteno.ext.Fenteno
import io.fenteno.views.presentation.PLYPresentationViewController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.PaywallState
import unnamed.RemoteConfig
import unnamed.WebViewFragment

/** The paywall SDK from the app's start: the start sequence, placements over the main screen, the on-focus screen. */
@RunWith(RobolectricTestRunner::class)
class PaywallFromStartTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun started(run: AppStart) = run.launch().also { assertTrue(run.runUntil { run.shownFragment is WebViewFragment }) }
    private fun placementShown() = PLYPresentationViewController.current?.presentation?.placementId

    @Test
    fun start_startsTheSdk_andShowsTheOnboardingPaywall() = AppStart().use { run ->
        started(run)
        assertTrue(Fenteno.isStarted)
        assertTrue(RemoteConfig.getBoolean("onboarding_displayed", false))
        assertFalse(PaywallState.isVisible())
    }

    @Test
    fun twoPlacements_showOverMain_runPostedActions_andTheDismissRestoresMain() = AppStart().use { run ->
        started(run)
        val banner = run.activity.findViewById<ConstraintLayout>(R.id.admob_banner_container_parent)
        val before = (banner.background as? ColorDrawable)?.color
        for (placement in listOf("premium_button", "onfocus")) {
            var ran = false
            PaywallState.post { ran = true }
            PaywallState.showPaywall(run.activity, placement)
            assertTrue(run.idleUntil { run.displayPaywall() != null })
            assertEquals(placement, placementShown())
            assertTrue(ran)
            banner.setBackgroundColor(Color.MAGENTA)
            Fenteno.closeDisplayedPresentations("user")
            assertTrue(run.idleUntil(5) { !PaywallState.isVisible() })
            assertEquals(before ?: Color.WHITE, (banner.background as ColorDrawable).color)
        }
    }

    @Test
    fun deferredPaywall_showsOnceTheSdkIsStarted() = AppStart().use { run ->
        run.launch()
        assertFalse(Fenteno.isStarted)
        PaywallState.showPaywallOrDefer("premium_button") {}
        started(run)
        run.controller.pause().resume()
        assertTrue(run.idleUntil { run.displayPaywall() != null })
        assertEquals("premium_button", placementShown())
    }

    /** The app goes to the background and comes back: MainActivity's resume starts the on-focus screen. */
    private fun backFromBackground(run: AppStart): OnFocusActivity {
        run.controller.pause().stop()
        shadowOf(app).clearNextStartedActivities()
        run.controller.restart().start().resume()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(OnFocusActivity::class.java.name, next?.component?.className)
        return Robolectric.buildActivity(OnFocusActivity::class.java, next).setup().get()
    }

    @Test
    fun onFocus_withAds_showsTheAppOpenAd_thenTheOnfocusPaywall() = AppStart().use { run ->
        started(run)
        val screen = backFromBackground(run)
        val ad = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(run.idleUntil { ad.isShowing })
        ad.dismiss()
        assertTrue(run.idleUntil { run.displayPaywall() != null })
        assertEquals("onfocus", placementShown())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onFocus_withAdsSkipped_showsTheOnfocusPaywallAtOnce() = AppStart().use { run ->
        started(run)
        RemoteConfig.putBoolean("is_entitled", true)
        val screen = backFromBackground(run)
        assertTrue(screen.isFinishing)
        assertTrue(run.idleUntil { run.displayPaywall() != null })
        assertEquals("onfocus", placementShown())
    }
}
