package com.zaldeno.core.webapp

import android.os.Looper
import android.webkit.WebView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.NativeBillingManager
import unnamed.NativeCallbacks
import unnamed.PaidStore
import unnamed.WebAppHost
import unnamed.WebViewFragment

/** The page's billing calls through the bridge: the unpaid store the app makes here, then a paid store set by the test. */
@RunWith(RobolectricTestRunner::class)
class BillingBridgeTest {
    private val host = Robolectric.buildActivity(WebAppHost::class.java).setup().get()
    private val webView = WebView(host).also { WebViewFragment.preloadedWebView = it }
    private val bridge = WebAppInterface(host, webView, NativeCallbacks())

    @After
    fun forgetStore() {
        NativeBillingManager.store = null
        WebViewFragment.preloadedWebView = null
    }

    /** The last reply the page got. */
    private fun reply(): String {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun subscriptionStatus() {
        assertEquals(0, bridge.subscriptionStatus())
        NativeBillingManager.store = PaidStore(owned = listOf("premium"))
        assertEquals(1, bridge.subscriptionStatus())
    }

    @Test
    fun triggerManageSubscriptionsResolvesAnEmptyProductId() {
        bridge.triggerManageSubscriptions(" ")
        assertTrue(reply().contains("reportSuccess(\"triggerManageSubscriptions\", true)"))
        assertEquals("no_ads_sub", shadowOf(host).nextStartedActivity.data!!.getQueryParameter("sku"))

        NativeBillingManager.store = PaidStore(owned = listOf("premium"))
        bridge.triggerManageSubscriptions(null)
        reply()
        assertEquals("premium", shadowOf(host).nextStartedActivity.data!!.getQueryParameter("sku"))
    }

    @Test
    fun purchase() = runBlocking {
        PurchaseCoroutine("coins_100", "onboarding", "a", host, bridge).run()
        assertTrue(reply(), reply().contains("reportFailureDetail(\"purchase\", \"IllegalStateException\", \"Product not available: coins_100\")"))

        val store = PaidStore().also { NativeBillingManager.store = it }
        PurchaseCoroutine("coins_100", "onboarding", "a", host, bridge).run()
        assertTrue(reply(), reply().contains("reportSuccess(\"purchase\", {\"product_id\":\"coins_100\""))
        assertEquals(listOf("token-coins_100"), store.acknowledged)
    }

    @Test
    fun subscribe() = runBlocking {
        SubscribeCoroutine("premium", "monthly", "trial", "onboarding", "b", host, bridge)()
        assertTrue(reply(), reply().contains("reportFailureDetail(\"subscribe\", \"IllegalStateException\", \"Product not available: premium\")"))

        val store = PaidStore().also { NativeBillingManager.store = it }
        SubscribeCoroutine("premium", "monthly", "trial", "onboarding", "b", host, bridge)()
        assertTrue(reply(), reply().contains("\"trialPeriod\":\"P1W\""))
        assertEquals("tok-trial", store.launchedOffer)
        SubscribeCoroutine("premium", "yearly", "", "onboarding", "b", host, bridge)()
        assertTrue(reply(), reply().contains("No plan yearly/ for premium"))
    }

    @Test
    fun restorePurchases() = runBlocking {
        RestorePurchasesCoroutine(bridge).run()
        assertTrue(reply(), reply().contains("reportSuccess(\"restorePurchases\", {\"restored\":false"))

        val store = PaidStore(owned = listOf("premium")).also { NativeBillingManager.store = it }
        RestorePurchasesCoroutine(bridge).run()
        assertTrue(reply(), reply().contains("reportSuccess(\"restorePurchases\", {\"restored\":true"))
        assertEquals(listOf("token-premium"), store.acknowledged)
    }
}
