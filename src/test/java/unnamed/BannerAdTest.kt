/*
 * Checks BannerAd loading through AdNetwork with a fill and without one, using a listener that
 * records each callback as text in results. The load ends only when the main looper is idled, so
 * isLoading is still true just after load. tearDown sets AdNetwork.fill back to true, since the
 * setting outlives the test that changed it.
 */
package unnamed

import android.app.Activity
import android.widget.LinearLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    private lateinit var activity: Activity
    private val results = ArrayList<String>()

    private val listener = object : BannerAd.Listener {
        override fun onAdLoaded(banner: BannerAd) { results += "loaded" }
        override fun onAdFailedToLoad(banner: BannerAd, error: LoadError) { results += "failed ${error.code}" }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        AdNetwork.fill = true
    }

    @Test
    fun banner_loadsFromTheNetwork_andShowsInTheContainer() {
        val container = LinearLayout(activity)
        val banner = BannerAd(activity, "banner-unit", false).apply { setListener(listener) }

        BannerAd.load(banner)
        assertTrue(banner.isLoading())
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("loaded"), results)
        assertTrue(banner.isDisplayed())
        assertFalse(BannerAd.isStale(banner))
        banner.showIn(container)
        assertEquals(1, container.childCount)
        // Shown in another container, the same ad moves there.
        val other = LinearLayout(activity)
        // Afterwards the first container is empty and other's child is a PlaceholderAdView, so the
        // one ad view moves rather than being copied.
        banner.showIn(other)
        assertEquals(0, container.childCount)
        assertSame(other.getChildAt(0).javaClass, PlaceholderAdView::class.java)
    }

    @Test
    fun banner_withoutFill_failsAndStaysEmpty() {
        AdNetwork.fill = false
        val banner = BannerAd(activity, "banner-unit", true).apply { setListener(listener) }

        BannerAd.load(banner)
        ShadowLooper.idleMainLooper()

        // A no-fill load reports AdNetwork.ERROR_NO_FILL through the listener and leaves the
        // banner neither displayed nor loading.
        assertEquals(listOf("failed ${AdNetwork.ERROR_NO_FILL}"), results)
        assertFalse(banner.isDisplayed())
        assertFalse(banner.isLoading())
    }
}
