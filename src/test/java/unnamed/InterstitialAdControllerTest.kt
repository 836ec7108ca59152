/*
 * Drives the interstitial flow under Robolectric: a loader dialog, the ad shown as a dialog, the
 * completion callback and the reload that follows. A test WorkManager, fresh remote config and an
 * ad unit id in metadata are set up first. The controller keeps its ad and retry manager in static
 * fields, so setUp clears them by reflection, and the global AdNetwork.fill flag is restored after
 * each test.
 */
package unnamed

import android.app.Activity
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InterstitialAdControllerTest {
    private lateinit var activity: Activity
    /**
     * Counts completion callbacks; each flow is expected to call it exactly once.
     */
    private var done = 0

    @Before
    fun setUp() {
        val app = AdsTestSupport.app()
        AdsTestSupport.freshRemoteConfig(app)
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        AdsTestSupport.setMeta(app, "com.zaldeno.core.ADMOB_INTERSTITIAL_ID" to "interstitial-unit")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The controller outlives a test: start without an ad.
        listOf("ad", "retryManager").forEach {
            // Passing null as the receiver works only because these fields are static. If a field
            // is renamed, getDeclaredField throws NoSuchFieldException.
            InterstitialAdController::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun tearDown() {
        // fill is global, so a test that turns it off would otherwise affect the next test.
        AdNetwork.fill = true
    }

    @Test
    fun showInterstitial_waitsBehindTheLoader_showsTheAd_andGoesOnWhenItIsClosed() {
        // The loader dialog shows first while the ad loads. Idling the main looper finishes the
        // load and swaps the loader for the ad, and the callback waits until the ad is dismissed.
        AppConfig.showInterstitial(activity, { done++ }, false)
        val loader = ShadowDialog.getLatestDialog()
        assertTrue(loader.isShowing)

        ShadowLooper.idleMainLooper()

        assertFalse(loader.isShowing)
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        assertEquals(0, done)
        ad.dismiss()
        ShadowLooper.idleMainLooper()
        assertEquals(1, done)
        // The next interstitial is loaded at once.
        assertTrue(InterstitialAdController.isReady())
    }

    @Test
    fun showInterstitial_whenTheLoadFails_goesOnWithoutAnAd() {
        // With no fill, the reload leaves no ad ready. showInterstitial still shows the loader,
        // then hides it and calls the callback once, with no load left running.
        AdNetwork.fill = false
        AppConfig.reloadInterstitialAd(activity)
        ShadowLooper.idleMainLooper()
        assertFalse(InterstitialAdController.isReady())

        AppConfig.showInterstitial(activity, { done++ }, false)
        val loader = ShadowDialog.getLatestDialog()
        ShadowLooper.idleMainLooper()

        assertFalse(loader.isShowing)
        assertEquals(1, done)
        assertFalse(InterstitialAdController.isLoading())
    }
}
