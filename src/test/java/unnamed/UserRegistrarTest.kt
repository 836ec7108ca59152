/*
 * Runs entitlement checks against a backend stub that is started before each test and stopped
 * after it.
 */
package unnamed

import com.zaldeno.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BackendTestSupport.app

@RunWith(RobolectricTestRunner::class)
class UserRegistrarTest {
    private lateinit var stub: BackendStub

    @Before fun setUp() { stub = BackendTestSupport.startBackend() }
    @After fun tearDown() = stub.stop()

    @Test
    fun checkEntitlement_withoutAToken_fails() {
        // With no token stored, the check fails and writes no entitlement flag.
        assertTrue(runBlocking { EntitlementChecker(app).checkEntitlement() }.isFailure)
        assertFalse(RemoteConfig.contains("is_entitled"))
    }

    @Test
    fun anExpiredEntitlement_isNotEntitled() {
        RemoteConfig.putBoolean("is_entitled", true)
        RemoteConfig.putString("entitled_valid_until", "2020-01-01T00:00:00Z")
        // The stored flag alone is not enough: a valid-until time in the past makes the session
        // not entitled.
        assertFalse(AppSession.isEntitled(app))
    }
}
