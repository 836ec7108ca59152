package unnamed

import com.zaldeno.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.BackendTestSupport.app

@RunWith(RobolectricTestRunner::class)
class UserRegistrarTest {
    private lateinit var stub: BackendStub

    @Before fun setUp() { stub = BackendTestSupport.startBackend() }
    @After fun tearDown() = stub.stop()

    @Test
    fun registerDevice_afterAServerError_registersAndStoresTheReply() {
        stub.failNext("/api/users", 500)
        val host = Robolectric.buildActivity(WebAppHost::class.java).setup().get()
        var done = false
        AppConfig.registerDevice(host) { done = true }
        BackendTestSupport.waitFor("registration") { done }

        val user = stub.users.values.single()
        assertEquals(app.packageName, user.packageName)
        assertEquals(user.token, RemoteConfig.getString("bearer_token"))
        assertEquals(user.id, RemoteConfig.getString("user_id"))
        // The manifest names a paywall SDK key: the app doesn't ask for native billing, and the mode is stored as a Boolean.
        assertEquals(null, user.form["native_billing"])
        assertFalse(RemoteConfig.getBoolean("billing_mode", true))
        assertFalse(RemoteConfig.getBoolean("is_entitled", true))
    }

    @Test
    fun checkEntitlement_storesTheServersAnswer_thenWaitsHalfAnHour() {
        BackendTestSupport.registerUser(stub)
        stub.entitled = true
        stub.validUntil = "2099-01-01T00:00:00Z"

        val status = runBlocking { EntitlementChecker(app).checkEntitlement() }.getOrThrow()
        assertEquals(EntitlementChecker.Status(true, "2099-01-01T00:00:00Z"), status)
        assertTrue(RemoteConfig.getBoolean("is_entitled"))
        assertTrue(AppSession.isEntitled(app))

        stub.entitled = false
        assertNull(runBlocking { EntitlementChecker(app).checkEntitlement() }.getOrThrow())
        assertTrue(RemoteConfig.getBoolean("is_entitled"))
    }

    @Test
    fun checkEntitlement_withoutAToken_orWithOneTheServerDoesNotKnow_fails() {
        assertTrue(runBlocking { EntitlementChecker(app).checkEntitlement() }.isFailure)
        RemoteConfig.putString("bearer_token", "unknown")
        assertTrue(runBlocking { EntitlementChecker(app).checkEntitlement() }.isFailure)
        assertFalse(RemoteConfig.contains("is_entitled"))
    }

    @Test
    fun anExpiredEntitlement_isNotEntitled() {
        RemoteConfig.putBoolean("is_entitled", true)
        RemoteConfig.putString("entitled_valid_until", "2020-01-01T00:00:00Z")
        assertFalse(AppSession.isEntitled(app))
    }
}
