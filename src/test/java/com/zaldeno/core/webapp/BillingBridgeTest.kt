/*
 * Drives the page's billing calls on the bridge after a full app start. NativeBillingManager.store
 * is cleared before and after each test, so a test starts with the unpaid store the app makes and
 * may then swap in a PaidStore. Replies are read from the script last evaluated in the page, and
 * Play Store links from the activity's started intents.
 */
package com.zaldeno.core.webapp

import android.content.Intent
import com.zaldeno.core.AppStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.NativeBillingManager
import unnamed.PaidStore
import unnamed.WebViewFragment

/**
 * The page's billing calls on `BAS`, from the app's start: the unpaid store the app makes here, then a
 * store set to paid by the test.
 */
@RunWith(RobolectricTestRunner::class)
class BillingBridgeTest {
    /**
     * AppStart holds the running activity, the bridge, page script polling and the backend, and it
     * must be closed after each test.
     */
    private lateinit var run: AppStart
    private lateinit var bas: WebAppInterface
    private val webView get() = WebViewFragment.preloadedWebView!!

    @Before
    fun start() {
        // The store is cleared before launch so the app creates its own unpaid store rather than
        // one left by another test.
        NativeBillingManager.store = null
        run = AppStart().launchToWebApp()
        bas = run.bas
    }

    @After
    fun stop() {
        NativeBillingManager.store = null
        // If launchToWebApp threw in setUp, run is never assigned, and closing it would throw
        // again.
        if (::run.isInitialized) run.close()
    }

    /** The product of the Play Store subscriptions page the app opens next. */
    private fun openedSubscriptionsSku(): String? {
        var opened: Intent? = null
        run.runUntil(30) {
            // generateSequence drains started intents until it returns null. This skips unrelated
            // ones and keeps the first view intent to play.google.com.
            opened = generateSequence { shadowOf(run.activity).nextStartedActivity }
                .firstOrNull { it.action == Intent.ACTION_VIEW && it.data?.host == "play.google.com" }
            opened != null
        }
        // The product is taken from the link's sku query parameter; the result is null if no such
        // link opened within the wait.
        return opened?.data?.getQueryParameter("sku")
    }

    @Test
    fun subscriptionStatus() {
        // The unpaid store reports 0, and once premium is owned the status reads 1 without a
        // restart.
        assertEquals(0, bas.subscriptionStatus())
        NativeBillingManager.store = PaidStore(owned = listOf("premium"))
        assertEquals(1, bas.subscriptionStatus())
    }

    @Test
    fun triggerManageSubscriptions_resolvesAnEmptyProductId() {
        // A blank id falls back to no_ads_sub with nothing owned. Once premium is owned, a null id
        // resolves to premium.
        bas.triggerManageSubscriptions(" ")
        assertTrue(run.pageGets("reportSuccess(\"triggerManageSubscriptions\", true)"))
        assertEquals("no_ads_sub", openedSubscriptionsSku())

        NativeBillingManager.store = PaidStore(owned = listOf("premium"))
        bas.triggerManageSubscriptions(null)
        assertEquals("premium", openedSubscriptionsSku())
    }

    @Test
    fun purchase() {
        bas.purchase("coins_100", "onboarding", "a")
        // The unpaid store offers no products, so the page gets the exception's class and message.
        assertTrue(run.pageGets("reportFailureDetail(\"purchase\", \"IllegalStateException\", \"Product not available: coins_100\")"))

        val store = PaidStore().also { NativeBillingManager.store = it }
        bas.purchase("coins_100", "onboarding", "a")
        assertTrue(run.pageGets("reportSuccess(\"purchase\", {\"product_id\":\"coins_100\""))
        // A successful purchase must be acknowledged with its token, which the PaidStore records.
        assertEquals(listOf("token-coins_100"), store.acknowledged)
    }

    @Test
    fun subscribe() {
        bas.subscribe("premium", "monthly", "trial", "onboarding", "b")
        assertTrue(run.pageGets("reportFailureDetail(\"subscribe\", \"IllegalStateException\", \"Product not available: premium\")"))

        val store = PaidStore().also { NativeBillingManager.store = it }
        bas.subscribe("premium", "monthly", "trial", "onboarding", "b")
        // The trial offer is launched with its token, and the page gets its one-week ISO 8601
        // period.
        assertTrue(run.pageGets("\"trialPeriod\":\"P1W\""))
        assertEquals("tok-trial", store.launchedOffer)
        bas.subscribe("premium", "yearly", "", "onboarding", "b")
        // The plan and the empty offer are joined by a slash, which appears JSON-escaped in the
        // page's script.
        assertTrue(run.pageGets("No plan yearly\\/ for premium"))
    }

    @Test
    fun restorePurchases() {
        bas.restorePurchases()
        // Nothing is owned, so restored is false; once premium is owned it is restored and its
        // token acknowledged.
        assertTrue(run.pageGets("reportSuccess(\"restorePurchases\", {\"restored\":false"))

        val store = PaidStore(owned = listOf("premium")).also { NativeBillingManager.store = it }
        bas.restorePurchases()
        assertTrue(run.pageGets("reportSuccess(\"restorePurchases\", {\"restored\":true"))
        assertEquals(listOf("token-premium"), store.acknowledged)
    }
}
