/*
 * Checks that MetaAttribution holds back a start-trial purchase until ad consent arrives, then
 * logs it once. It also checks that ad revenue and checkout events reach the recorded Facebook
 * events after initialization. Before each test the app, remote config and Meta credentials are
 * set up fresh. The object's initialized flag is also reset by reflection.
 */
package unnamed

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MetaAttributionTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = AdsTestSupport.app()
        AdsTestSupport.freshRemoteConfig(app)
        AdsTestSupport.setMetaCredentials(app)
        // The object outlives a test: each one starts before initialization.
        MetaAttribution::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(MetaAttribution, false)
    }

    @Test
    fun startTrial_isQueuedUntilConsent_thenLoggedOnce() {
        // With is_eu set and no consent stored, the trial below is kept as a pending value instead
        // of being sent as an event.
        RemoteConfig.putBoolean("is_eu", true)
        MetaAttribution.initialize(app)
        MetaAttribution.trackStartTrial(4.99, app)
        assertEquals(4.99, RemoteConfig.getDouble("meta_pending_purchase_value"), 0.0)
        assertFalse("StartTrial" in AdsTestSupport.facebookEvents())

        RemoteConfig.putBoolean("ads_consent", true)
        MetaAttribution.applyConsent(app, true)
        // Logging after consent happens asynchronously, so the test polls every 50 ms for up to 20
        // seconds before asserting.
        val deadline = System.currentTimeMillis() + 20_000
        while ("StartTrial" !in AdsTestSupport.facebookEvents() && System.currentTimeMillis() < deadline) Thread.sleep(50)

        assertEquals(listOf("StartTrial"), AdsTestSupport.facebookEvents().filter { it == "StartTrial" })
        assertFalse(RemoteConfig.contains("meta_pending_purchase_value"))
        // Settled for this install: a second trial logs nothing.
        MetaAttribution.trackStartTrial(4.99, app)
        assertEquals(1, AdsTestSupport.facebookEvents().count { it == "StartTrial" })
    }

    @Test
    fun adRevenueAndCheckout_reachMeta_onceInitialized() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        MetaAttribution.initialize(app)
        // Runs the tasks that initialize posted to the main looper, so the events below find the
        // object ready.
        ShadowLooper.idleMainLooper()

        RetargetingCampaign.trackAdImpression(app, "banner", 0.0015, "USD")
        RetargetingCampaign.trackAdImpression(app, "banner", 0.0, "USD")
        MetaAttribution.logInitiatedCheckout(app, "premium_monthly", "pw_1", "onfocus")

        // A zero-revenue impression is not sent.
        assertEquals(listOf("AdImpression", "fb_mobile_initiated_checkout"), AdsTestSupport.facebookEvents())
        // No is_eu flag is set in this test, and consent reads as granted.
        assertTrue(MetaAttribution.getAdsConsent(app) == true)
    }
}
