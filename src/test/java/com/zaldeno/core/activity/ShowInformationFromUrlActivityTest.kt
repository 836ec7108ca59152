/*
 * Checks that the activity loads the backend's privacy page for this package and the device
 * language into its WebView. The test then fetches that same URL through the app's HTTP client, so
 * a wrong query or path fails even if the WebView call looks right. A backend stub runs for each
 * test.
 */
package com.zaldeno.core.activity

import android.webkit.WebView
import com.zaldeno.core.R
import com.zaldeno.stub.BackendStub
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.BackendTestSupport
import unnamed.HttpClientHolder

@RunWith(RobolectricTestRunner::class)
class ShowInformationFromUrlActivityTest {
    private lateinit var stub: BackendStub

    /**
     * Each test gets a fresh backend stub, and stub.baseUrl is the origin the expected URL is
     * built from.
     */
    @Before fun setUp() { stub = BackendTestSupport.startBackend() }
    @After fun tearDown() = stub.stop()

    @Test
    fun showsTheBackendsPrivacyPageInTheDevicesLanguage() {
        val activity = Robolectric.buildActivity(ShowInformationFromUrlActivity::class.java).setup().get()
        // The shadow WebView records the last URL passed to loadUrl, so nothing is actually
        // rendered.
        val url = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals("${stub.baseUrl}/api/privacy?package_name=${activity.packageName}&lang=${AppConfig.language(activity)}", url)

        // The response must be 200 and its body must name the package, which proves the stub
        // serves the page the query asks for.
        HttpClientHolder.client().newCall(Request.Builder().url(url).build()).execute().use {
            assertEquals(200, it.code)
            assertTrue(it.body!!.string().contains(activity.packageName))
        }
    }
}
