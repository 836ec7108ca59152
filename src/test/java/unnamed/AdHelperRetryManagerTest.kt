/*
 * Checks, on a TestScope's virtual clock, that RetryManager's timeout calls its callback once its
 * time passes on an unfinished load, and never when loadFinished is set first.
 */
package unnamed

import com.zaldeno.core.ads.AdHelper
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AdHelperRetryManagerTest {
    @Test
    fun startTimeout_handsAnUnfinishedLoadOver_butNotAFinishedOne() {
        val scope = TestScope()
        var timeouts = 0
        val slow = AdHelper.RetryManager("Interstitial", 1_000L) { timeouts++ }
        slow.startTimeout(scope)
        // At 999 ms of the 1000 ms timeout nothing fires; 2 ms more passes 1000 and it fires once.
        // runCurrent runs the tasks now due.
        scope.advanceTimeBy(999L)
        scope.runCurrent()
        assertEquals(0, timeouts)
        scope.advanceTimeBy(2L)
        scope.runCurrent()
        assertEquals(1, timeouts)

        val fast = AdHelper.RetryManager("Banner", 1_000L) { timeouts++ }
        fast.startTimeout(scope)
        fast.loadFinished = true
        scope.advanceTimeBy(5_000L)
        scope.runCurrent()
        assertEquals(1, timeouts)
    }
}
