/*
 * Tests three media pieces under Robolectric: a concatenating timeline over hand-made children, an
 * EBML variable-length integer reader fed from in-memory extractor input, and a key-driven level
 * controller whose timeout runs on the main looper. The concatenated timeline fixes each child's
 * first window and period index in arrays, so every expected index can be traced from them.
 */
package unnamed

import android.view.KeyEvent
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.exoplayer.source.SinglePeriodTimeline
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MediaTimelineVintTest {
    /** One window over two periods. */
    private class TwoPeriodTimeline : Timeline() {
        override fun getWindowCount() = 1
        /**
         * The window spans first period 0 to last period 1, with unknown durations.
         */
        override fun getWindow(windowIndex: Int, window: Window, defaultPositionProjectionUs: Long): Window =
            window.set(Window.SINGLE_WINDOW_UID, null, null, C.TIME_UNSET, C.TIME_UNSET, C.TIME_UNSET, true, false, null, 0, C.TIME_UNSET, 0, 1, 0)
        override fun getPeriodCount() = 2
        /**
         * A period's id and uid are both its index, and its duration is unknown.
         */
        override fun getPeriod(periodIndex: Int, period: Period, setIds: Boolean): Period =
            period.set(periodIndex, periodIndex, 0, C.TIME_UNSET, 0)
        /**
         * Only the Int uids 0 and 1 belong to this timeline; anything else gives C.INDEX_UNSET.
         */
        override fun getIndexOfPeriod(uid: Any) = if (uid is Int && uid in 0..1) uid else C.INDEX_UNSET
        override fun getUidOfPeriod(periodIndex: Int): Any = periodIndex
    }

    /** Children: two periods in one window, an empty timeline, one single-period window. */
    private class Concatenated(shuffled: IntArray) : ConcatenatingTimeline(ShuffleOrder(shuffled)) {
        /**
         * Child 1 is empty, so it starts where child 2 starts: the first windows are 0, 1, 1 and
         * the first periods are 0, 2, 2.
         */
        val children = listOf(TwoPeriodTimeline(), Timeline.EMPTY, SinglePeriodTimeline(1000, true, false, false, null, MediaItem.EMPTY))
        val firstWindows = intArrayOf(0, 1, 1)
        val firstPeriods = intArrayOf(0, 2, 2)
        override fun getWindowCount() = 2
        override fun getPeriodCount() = 3
        /**
         * Periods 0 and 1 map to child 0 and period 2 to child 2; window 0 maps to child 0 and
         * window 1 to child 2. The empty child is never chosen.
         */
        override fun getChildIndexForPeriod(i: Int) = if (i < 2) 0 else 2
        override fun getChildIndexForWindow(i: Int) = if (i < 1) 0 else 2
        /**
         * Child uids are a, b and c, and an unknown uid gives -1.
         */
        override fun getChildIndexForUid(uid: Any) = listOf("a", "b", "c").indexOf(uid)
        override fun getChildTimeline(childIndex: Int) = children[childIndex]
        override fun getFirstWindowIndexByChild(childIndex: Int) = firstWindows[childIndex]
        override fun getFirstPeriodIndexByChild(childIndex: Int) = firstPeriods[childIndex]
        override fun getUidByChild(childIndex: Int): Any = listOf("a", "b", "c")[childIndex]
    }

    @Test
    fun concatenatedTimelineMapsWindowsAndPeriodsAcrossChildren() {
        // The identity shuffle order 0, 1, 2 plays window 0 then window 1.
        val timeline = Concatenated(intArrayOf(0, 1, 2))
        assertEquals(0, timeline.getFirstWindowIndex(false))
        assertEquals(1, timeline.getLastWindowIndex(false))
        assertEquals(1, timeline.getNextWindowIndex(0, Player.REPEAT_MODE_OFF, false))
        // At the last window, repeat off ends the list while repeat all wraps back to 0.
        assertEquals(C.INDEX_UNSET, timeline.getNextWindowIndex(1, Player.REPEAT_MODE_OFF, false))
        assertEquals(0, timeline.getNextWindowIndex(1, Player.REPEAT_MODE_ALL, false))
        assertEquals(0, timeline.getPreviousWindowIndex(1))

        // Window 1 comes from child 2, so its single period is shifted by child 2's first period
        // index, giving 2.
        val window = timeline.getWindow(1, Timeline.Window())
        assertEquals(2, window.firstPeriodIndex)
        assertEquals(2, window.lastPeriodIndex)
        // Period 2 belongs to window 1. The uids of periods 2 and 1 map back to their own indices
        // across the two children.
        val period = timeline.getPeriod(2, Timeline.Period(), true)
        assertEquals(1, period.windowIndex)
        assertEquals(2, timeline.getIndexOfPeriod(timeline.getUidOfPeriod(2)))
        assertEquals(1, timeline.getIndexOfPeriod(timeline.getUidOfPeriod(1)))
        // A uid that this timeline never made.
        assertEquals(C.INDEX_UNSET, timeline.getIndexOfPeriod("c"))

        // Shuffled play order: child 2 first, child 0 last.
        val shuffled = Concatenated(intArrayOf(2, 1, 0))
        // Reversed order 2, 1, 0 plays child 2, which holds window 1, first and child 0, with
        // window 0, last. The empty child adds no window.
        assertEquals(1, shuffled.getFirstWindowIndex(true))
        assertEquals(0, shuffled.getLastWindowIndex(true))
    }

    /**
     * Builds an extractor input over the given bytes with their total length known up front. The
     * read callback copies at most the requested length and reports end of input once every byte
     * has been handed out.
     */
    private fun input(vararg bytes: Int): DefaultExtractorInput {
        val data = ByteArray(bytes.size) { bytes[it].toByte() }
        var position = 0
        return DefaultExtractorInput({ buffer, offset, length ->
            if (position == data.size) C.RESULT_END_OF_INPUT
            else minOf(length, data.size - position).also { data.copyInto(buffer, offset, position, position + it); position += it }
        }, 0, data.size.toLong())
    }

    @Test
    fun vintReaderDecodesEbmlLengths() {
        val reader = VintReader()
        // 0x81: the top bit marks a one-byte length, and masking it off leaves 1.
        assertEquals(1L, reader.readUnsignedVint(input(0x81)))
        // 0x1F has three leading zero bits before the marker, meaning four bytes. Masking the
        // marker leaves 0x0FFFFFFF.
        assertEquals(0x0FFFFFFFL, reader.readUnsignedVint(input(0x1F, 0xFF, 0xFF, 0xFF)))
        // Eight bytes: 56 bits of value, more than an int holds.
        assertEquals(0x00123456789ABCDEL, reader.readUnsignedVint(input(0x01, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC, 0xDE)))
        // 13 is 1 + 4 + 8, so the count accumulates across this reader's calls instead of
        // resetting for each read.
        assertEquals(13, reader.bytesConsumed)
        // A zero first byte has no length marker.
        assertEquals(Long.MIN_VALUE, reader.readUnsignedVint(input(0x00)))
    }

    /**
     * Records setActive arguments and onActivate calls and reports level 5 in the range 0 to 10,
     * so handleKey and its timeout can be traced.
     */
    private class Levels : LevelController() {
        var activated = 0
        val dispatched = ArrayList<Boolean>()
        override fun setActive(isActive: Boolean) { dispatched.add(isActive) }
        override fun onActivate() { activated++ }
        override fun getTitle() = "level"
        override fun getSubtitle() = ""
        override fun getMinLevel() = 0
        override fun getMaxLevel() = 10
        override fun getCurrentLevel() = 5
        override fun refresh() {}
        override fun isActive() = true
    }

    @Test
    fun levelControllerActivatesOnPlayAndTakesTheLevelOnTimeout() {
        val levels = Levels()
        // A play key activates the controller once and sets state 1.
        levels.handleKey(null, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
        assertEquals(1, levels.state)
        assertEquals(1, levels.activated)

        // Advancing the main looper by 2000 ms lets the pending timeout fire. State then takes the
        // current level 5, and a second setActive(true) is dispatched.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertEquals(5, levels.state)
        assertEquals(listOf(true, true), levels.dispatched)

        // A pause key resets and dispatches the pressed state as inactive.
        levels.handleKey(null, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        // Pause resets the state to 0 and dispatches false.
        assertEquals(0, levels.state)
        assertEquals(listOf(true, true, false), levels.dispatched)

        // Only back, escape and the D-pad are handled; other keys are left to the view.
        assertFalse(levels.onKey(null, KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
    }
}
