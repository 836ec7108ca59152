/*
 * Covers reading the install referrer, with results kept in the reader's own shared preferences.
 * One test feeds a stub client to the listener and checks that the referrer is stored and the
 * connection ended. The other two call the reader's entry point when no referrer service answers
 * and when a referrer is already stored.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InstallReferrerListenerTest {
    private val app = AdsTestSupport.app()
    private val prefs = app.getSharedPreferences(InstallReferrerReader.PREFS, Context.MODE_PRIVATE)

    @Test
    fun listener_onOk_storesTheReferrer_andClosesTheConnection() {
        var ended = false
        // A stub client that is ready at once, returns a fixed referrer and records endConnection,
        // so the test can check the connection is released after reading.
        val client = object : InstallReferrerClient() {
            override fun isReady() = true
            override fun startConnection(listener: InstallReferrerStateListener) {}
            override fun endConnection() { ended = true }
            override fun getInstallReferrer() = ReferrerDetails(Bundle().apply { putString("install_referrer", "utm_source=play") })
        }
        val done = CountDownLatch(1)
        // The completion callback counts down the latch. The test calls
        // onInstallReferrerSetupFinished with OK directly, since startConnection does nothing
        // here.
        InstallReferrerListener(client, { done.countDown() }, app, prefs)
            .onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)

        // Waiting with a timeout allows the completion to arrive on another thread.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("utm_source=play", ReferrerStore.instance.getReferrer(app))
        assertTrue(ended)
    }

    @Test
    fun runReferrer_withoutThePlayStore_completesAndStoresNothing() {
        var completed = 0
        // With no referrer service reachable, completion still runs exactly once after the main
        // looper drains, and no referrer key is saved.
        InstallReferrerReader.runReferrer(app) { completed++ }
        ShadowLooper.idleMainLooper()

        assertEquals(1, completed)
        assertFalse(prefs.contains(InstallReferrerReader.KEY_REFERRER))
    }

    @Test
    fun runReferrer_onceStored_completesWithoutAsking() {
        // commit writes synchronously, so runReferrer sees the stored value. Completion is counted
        // without idling the looper, so it happens within the call.
        prefs.edit().putString(InstallReferrerReader.KEY_REFERRER, "utm_source=test").commit()
        var completed = 0
        InstallReferrerReader.runReferrer(app) { completed++ }
        assertEquals(1, completed)
    }
}
