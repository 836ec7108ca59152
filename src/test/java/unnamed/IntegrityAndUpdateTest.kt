/*
 * Exercises the integrity token request and the in-app update check against a local backend stub.
 * A cloud project number is set in the app metadata before each test.
 */
package unnamed

import android.view.View
import android.widget.Button
import com.zaldeno.stub.BackendStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.BackendTestSupport.app

@RunWith(RobolectricTestRunner::class)
class IntegrityAndUpdateTest {
    private lateinit var stub: BackendStub

    @Before fun setUp() {
        stub = BackendTestSupport.startBackend()
        BackendTestSupport.setMeta("com.zaldeno.core.CLOUD_PROJECT_NUMBER", "123456")
    }
    @After fun tearDown() = stub.stop()

    @Test
    fun fetchToken_withoutABearerToken_failsAndTheBackendKeepsNothing() {
        // No bearer token has been obtained, so fetchToken returns a failed Result and the stub
        // records no integrity token.
        assertTrue(runBlocking { ApiRequestClient(app).fetchToken() }.isFailure)
        assertTrue(stub.integrityTokens.isEmpty())
    }

    @Test
    fun checkForUpdate_withoutAPlayStore_letsTheStartGoOn() {
        val activity = Robolectric.buildActivity(WebAppHost::class.java).setup().get()
        val button = Button(activity).apply { visibility = View.GONE }
        // The check runs on Dispatchers.IO. Its callback calls fail, so the test breaks if the
        // callback is ever invoked here.
        val check = CoroutineScope(Dispatchers.IO).async { AppUpdateChecker(activity).checkForUpdate(button, null) { fail() } }
        // waitFor polls until the Deferred completes. The check then returns false and leaves the
        // hidden button hidden.
        BackendTestSupport.waitFor("update check") { check.isCompleted }
        assertFalse(runBlocking { check.await() })
        assertEquals(View.GONE, button.visibility)
    }
}
