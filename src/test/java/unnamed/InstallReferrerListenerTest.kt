package unnamed

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InstallReferrerListenerTest {
    private val app = AdsTestSupport.app()
    private val prefs = app.getSharedPreferences(Executors2.PREFS, Context.MODE_PRIVATE)

    @Test
    fun runReferrer_withoutThePlayStore_completesAndStoresNothing() {
        var completed = 0
        Executors2.runReferrer(app) { completed++ }
        ShadowLooper.idleMainLooper()

        assertEquals(1, completed)
        assertFalse(prefs.contains(Executors2.KEY_REFERRER))
    }

    @Test
    fun runReferrer_onceStored_completesWithoutAsking() {
        prefs.edit().putString(Executors2.KEY_REFERRER, "utm_source=test").commit()
        var completed = 0
        Executors2.runReferrer(app) { completed++ }
        assertEquals(1, completed)
    }
}
