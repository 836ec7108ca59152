/*
 * Checks the cases of CompositeCallback, whose behavior depends on the case number it is built
 * with, the object passed beside it and which method is called. The first test walks several cases
 * in turn: corner size conversion, grouping cursor rows by id, subtitle sample cutoff, answering a
 * failed check, adapting a Deferred to a ListenableFuture and no-argument construction. The second
 * test loads and shows a banner, then polls the app event queue for the impression event it should
 * produce.
 */
package unnamed

import android.app.Activity
import android.database.MatrixCursor
import android.graphics.RectF
import android.widget.LinearLayout
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.text.Cue
import androidx.media3.extractor.text.CuesWithTiming
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.ExecutionException

/** A class whose no-argument constructor fails. */
class ExplodingConstruction {
    /**
     * Throwing from init makes the no-argument constructor fail, so construct can be shown keeping
     * the cause.
     */
    init {
        error("boom")
    }
}

@RunWith(RobolectricTestRunner::class)
class CompositeCallbackTest {

    @Test
    fun mergedCases_doWhatTheirCaseSays() {
        // Corner sizes: an absolute 20 on 100x50 bounds becomes 0.4 of the shorter side; a relative one stays.
        val corners = CompositeCallback(0, RectF(0f, 0f, 100f, 50f))
        // 20 divided by the shorter side 50 gives 0.4.
        assertEquals(0.4f, (corners.transform(CornerMeasure { 20f }) as RelativeCornerMeasure).fraction, 1e-6f)
        val relative = RelativeCornerMeasure(0.25f)
        assertSame(relative, corners.transform(relative))

        // Cursor rows grouped by the id in column 0; a repeated row counts once.
        val byId = HashMap<Long, Set<StoreQueries.Entry>>()
        val cursor = MatrixCursor(arrayOf("id", "a", "b")).apply {
            addRow(arrayOf<Any>(1L, "x", "y"))
            addRow(arrayOf<Any>(2L, "z", "w"))
            addRow(arrayOf<Any>(1L, "x", "y"))
            addRow(arrayOf<Any>(1L, "x", "v"))
        }
        // The method itself returns null; the grouping is written into byId.
        assertNull(CompositeCallback(0, byId).applyToCursor(cursor))
        assertEquals(setOf(StoreQueries.Entry("x", "y"), StoreQueries.Entry("x", "v")), byId[1L])
        assertEquals(setOf(StoreQueries.Entry("z", "w")), byId[2L])

        // Subtitle samples: each is kept, only those ending at or after the 2 s cutoff go out.
        val collector = SampleCollector(2_000_000L)
        val subtitles = CompositeCallback(1, collector)
        subtitles.accept(CuesWithTiming(listOf(Cue.Builder().setText("early").build()), 0L, 1_000_000L))
        subtitles.accept(CuesWithTiming(listOf(Cue.Builder().setText("late").build()), 1_500_000L, 1_000_000L))
        // Both samples are kept in entries; only the late one, starting at 1.5 s and lasting 1 s,
        // ends at 2.5 s, past the 2 s cutoff, while the early one ends at 1 s.
        assertEquals(listOf(0L, 1_500_000L), collector.entries.map { it.timeUs })
        assertEquals(listOf(1_500_000L), collector.output.map { it.timeUs })

        // A failed update check answers false instead of failing its waiters.
        val updateAvailable = CompletableDeferred<Boolean>()
        CompositeCallback(0, updateAvailable).onFailure(IllegalStateException("offline"))
        // getCompleted throws on a Deferred that is not yet complete, so this also shows that
        // onFailure completed it.
        assertEquals(false, updateAvailable.getCompleted())

        // A Deferred as a ListenableFuture: its value, or its failure.
        val deferred = CompletableDeferred<String>()
        val future = CallbackToFutureAdapter.getFuture(CompositeCallback(7, deferred))
        // Completing after getFuture shows that the future follows the Deferred later, not only at
        // creation.
        deferred.complete("done")
        assertEquals("done", future.get())
        val failing = CompletableDeferred<String>()
        val failed = CallbackToFutureAdapter.getFuture(CompositeCallback(7, failing))
        failing.completeExceptionally(IllegalArgumentException("bad"))
        // get wraps the failure in an ExecutionException whose cause keeps the original exception
        // type.
        assertTrue(assertThrows(ExecutionException::class.java) { failed.get() }.cause is IllegalArgumentException)

        // Gson's no-argument construction; a constructor that throws is rejected with its cause.
        assertEquals(ArrayList<Any>(), CompositeCallback(0, ArrayList::class.java.getConstructor()).construct())
        val rejected = assertThrows(RuntimeException::class.java) {
            CompositeCallback(0, ExplodingConstruction::class.java.getConstructor()).construct()
        }
        // The cause is the init failure itself, carrying its message.
        assertEquals("boom", rejected.cause!!.message)
    }

    @Test
    fun bannerPaidEvent_reachesAdRevenueTracking() {
        val app = AdsTestSupport.app()
        AdsTestSupport.freshRemoteConfig(app)
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = BannerAd(activity, "banner-unit", true)
        BannerAd.load(banner)
        // Runs the main-looper tasks posted by load before the banner is shown.
        ShadowLooper.idleMainLooper()

        // Shown on screen, the banner reports its paid impression (1,000 micros) through CompositeCallback case 25.
        val container = LinearLayout(activity)
        activity.setContentView(container)
        banner.showIn(container)
        ShadowLooper.idleMainLooper()

        // The event arrives asynchronously, so the queue is polled every 50 ms for up to 60 s
        // until an event named bas_ad_impression appears.
        val deadline = System.currentTimeMillis() + 60_000
        var params: org.json.JSONObject? = null
        while (params == null && System.currentTimeMillis() < deadline) {
            val events = AppEventQueue.getQueuedEvents(app)
            params = (0 until events.length()).map { events.getJSONObject(it) }
                .firstOrNull { it.getString("name") == "bas_ad_impression" }?.getJSONObject("params")
            if (params == null) Thread.sleep(50)
        }
        assertEquals("small_banner", params!!.getString("ad_type"))
        // 1,000 micros is 0.001 in currency units.
        assertEquals(0.001, params.getDouble("value"), 1e-9)
        assertEquals("USD", params.getString("currency"))
    }
}
