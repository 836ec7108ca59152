package com.zaldeno.core.activity

import android.app.Dialog
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import com.zaldeno.core.AppStart
import com.zaldeno.core.R
import io.fenteno.views.presentation.PLYPresentationViewController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import unnamed.AdNetwork
import unnamed.AdsTestSupport
import unnamed.BridgeMessageHandler
import unnamed.MetaAttribution
import unnamed.NativeBillingManager
import unnamed.PaidStore
import unnamed.PlaceholderAdView
import unnamed.RemoteConfig

/** Ads, the on-focus screen and attribution from the app's start, with the ad network stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdsFromStartTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun newProcess() {
        // Objects that live as long as the process: this test's application is a new one
        metaInitialized.setBoolean(MetaAttribution, false)
    }

    private val metaInitialized = MetaAttribution::class.java.getDeclaredField("initialized").apply { isAccessible = true }

    /** Consent was given at the start: Meta is set up (off the main thread) before the page asks for anything. */
    private fun metaSetUp(run: AppStart) = assertTrue(run.idleUntil(60) { metaInitialized.getBoolean(MetaAttribution) })

    @After
    fun fill() {
        AdNetwork.fill = true
    }

    private fun started(run: AppStart) = run.launchToWebApp()

    /** The page asks for the banner (a message on BASBridge); the banner container's content. */
    private fun pageShowsBanner(run: AppStart): LinearLayout {
        assertTrue(BridgeMessageHandler(run.bas).handle("""{"action":"showBanner"}"""))
        return run.activity.findViewById(R.id.admob_banner_container)
    }

    @Test
    fun paidPurchaseOnThePage_recordsCheckoutAndStartTrialForMeta() = AppStart().use { run ->
        AdsTestSupport.setMetaCredentials(app)
        started(run)
        metaSetUp(run)
        NativeBillingManager.store = PaidStore()
        try {
            run.bas.purchase("coins_100", "onboarding", "a")
            assertTrue(run.runUntil(60) { "StartTrial" in AdsTestSupport.facebookEvents() })
            // The page names the paywall and its variant; the variant is no placement
            val checkout = ShadowLog.getLogs().single { it.tag == "FacebookSDK.AppEvents" && it.msg.contains("\"fb_mobile_initiated_checkout\"") }.msg
            assertTrue(checkout.contains("\"paywall_id\":\"onboarding\"") && !checkout.contains("placement_id"))
        } finally {
            NativeBillingManager.store = null
        }
    }

    @Test
    fun banner_loadedAtStart_showsOnThePagesRequest_andItsImpressionIsRecordedForMeta() = AppStart().use { run ->
        AdsTestSupport.setMetaCredentials(app)
        started(run)
        metaSetUp(run)
        val container = pageShowsBanner(run)
        assertTrue(run.idleUntil { container.childCount == 1 })
        assertTrue(container.getChildAt(0) is PlaceholderAdView)
        // Meta records the banner's paid impression
        assertTrue(run.idleUntil(60) { "AdImpression" in AdsTestSupport.facebookEvents() })
    }

    @Test
    fun banner_withoutFill_failsAtStart_andTheContainerStaysEmpty() = AppStart().use { run ->
        AdNetwork.fill = false
        started(run)
        val container = pageShowsBanner(run)
        run.idleUntil(2) { false }
        assertEquals(0, container.childCount)
        assertFalse(MainActivity.getBanner(run.activity)!!.isDisplayed())
    }

    /** The app goes to the background and comes back: MainActivity's resume starts the on-focus screen. */
    private fun backFromBackground(run: AppStart): OnFocusActivity {
        // The closed onboarding screen stops
        run.runUntil(2) { false }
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
        run.userClosesPaywall = false
        // An entitlement that has expired shows ads again
        RemoteConfig.putBoolean("is_entitled", true)
        RemoteConfig.putString("entitled_valid_until", "2021-06-01T00:00:00Z")
        val screen = backFromBackground(run)
        assertTrue(run.idleUntil { (ShadowDialog.getLatestDialog() as Dialog?)?.isShowing == true })
        ShadowDialog.getLatestDialog().dismiss()
        assertTrue(run.idleUntil { run.displayPaywall() != null })
        assertEquals("onfocus", PLYPresentationViewController.current?.presentation?.placementId)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onFocus_withAdsSkipped_showsTheOnfocusPaywallAtOnce() = AppStart().use { run ->
        started(run)
        run.userClosesPaywall = false
        RemoteConfig.putBoolean("is_entitled", true)
        val screen = backFromBackground(run)
        assertTrue(screen.isFinishing)
        assertTrue(run.idleUntil { run.displayPaywall() != null })
        assertEquals("onfocus", PLYPresentationViewController.current?.presentation?.placementId)
        // Requested by the screen and by its overlay, it shows once
        run.idleUntil(3) { false }
        assertEquals(null, run.displayPaywall())
    }
}
