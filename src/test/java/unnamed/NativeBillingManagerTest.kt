/*
 * Runs native billing against PaidStore, installed as NativeBillingManager.store. A store whose
 * connect fails must report no subscription and fail restores, and a purchase event must store the
 * product price as ARPU.
 */
package unnamed

import com.android.billingclient.api.BillingClient.BillingResponseCode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Native billing's rules beside the bridge's jobs (BillingBridgeTest): a store that can't connect, the purchase event's ARPU. */
@RunWith(RobolectricTestRunner::class)
class NativeBillingManagerTest {
    private val host = Robolectric.buildActivity(WebAppHost::class.java).setup().get()

    @After
    fun forgetStore() {
        // The store is a shared static slot, so clearing it keeps the fake out of later tests.
        NativeBillingManager.store = null
    }

    @Test
    fun aStoreThatCannotConnectOwnsNothingAndRestoresNothing() = runBlocking {
        NativeBillingManager.store = PaidStore(owned = listOf("premium"), connectCode = BillingResponseCode.BILLING_UNAVAILABLE)
        // The owned premium purchase is never reached because connect returns BILLING_UNAVAILABLE,
        // whose code appears in the restore error.
        assertEquals(0, RevenueCat.subscriptionStatus(host))
        assertEquals("Billing unavailable (code 3)", NativeBillingManager.restorePurchases().exceptionOrNull()?.message)
    }

    @Test
    fun thePurchaseEventTakesTheProductPriceAsArpuWhileNoneIsStored() = runBlocking {
        RemoteConfig.remove("arpu")
        // coins_100 costs 990000 micros, which the assertion expects stored as 0.99.
        TriggerPurchasedEvent(host, PaidStore.details(PaidStore.CATALOGUE.getValue("coins_100"))).executePurchaseEvent()
        assertEquals(0.99, RemoteConfig.getDouble("arpu", 0.0), 0.0)
    }
}
