/*
 * Sends VIEW intents to DeepLinkActivity after AppStart has shown the web app, and checks where
 * each internal link ends. The outcomes are MainActivity with a navigate_to_url extra, a shown
 * interstitial, a saved pending link, a stored retargeting campaign, the page's own paywall event
 * or an SDK placement. open first asserts that the package manager resolves the intent to
 * DeepLinkActivity, so a manifest change that reroutes the scheme fails there. landsOnMain reads
 * the next started activity and requires that the link screen has finished.
 */
package com.zaldeno.core.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.zaldeno.core.AppStart
import io.fenteno.views.presentation.PLYPresentationViewController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.InterstitialAdController
import unnamed.RemoteConfig
import unnamed.RetargetingCampaign
import unnamed.WebViewFragment

/** Deep links opened once the app has started, as Android routes them (VIEW zaldeno://internal/...). */
@RunWith(RobolectricTestRunner::class)
class DeepLinkFromStartTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun started(run: AppStart) = run.launchToWebApp()

    private fun open(link: String): DeepLinkActivity {
        // BROWSABLE is the category Android adds to links opened from outside, so resolveActivity
        // must still pick DeepLinkActivity from the manifest's filters with it present.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(DeepLinkActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        // Earlier recorded starts are dropped so landsOnMain reads only what this link starts.
        shadowOf(app).clearNextStartedActivities()
        return Robolectric.buildActivity(DeepLinkActivity::class.java, intent).setup().get()
    }

    /** Where the link landed: the activity it started (MainActivity) and that the deep-link screen closed. */
    private fun landsOnMain(link: DeepLinkActivity): Intent {
        // nextStartedActivity pops the oldest recorded start, and open emptied the list
        // beforehand.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        assertTrue(link.isFinishing)
        return next
    }

    private fun closeShownDialog(run: AppStart) {
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(run.idleUntil { dialog.isShowing })
        dialog.dismiss()
        // A condition that is never true makes the call use its whole two-second bound, giving the
        // link time to act on the dismissal.
        run.idleUntil(2) { false }
    }

    @Test
    fun internalLinks_landOnTheirScreens() = AppStart().use { run ->
        // A new process: no interstitial is loaded yet
        listOf("ad", "retryManager").forEach { InterstitialAdController::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        started(run)
        val game = landsOnMain(open("zaldeno://internal/startgame"))
        // The target travels in navigate_to_url; only its prefix is fixed here, so only the prefix
        // is checked.
        assertTrue(game.getStringExtra("navigate_to_url")!!.startsWith("https://games.example/leaderbord/?home64="))

        // The interstitial was loaded from the ad stand-in at the start; the link shows it
        assertTrue(run.idleUntil(60) { InterstitialAdController.isReady() })
        val ad = open("zaldeno://internal/interstitial")
        // landsOnMain runs only after the dialog is closed, which is when the link is expected to
        // have gone on to MainActivity.
        closeShownDialog(run)
        landsOnMain(ad)

        // No Play Store here: the review flow fails at once and the link goes on to the main screen
        landsOnMain(open("zaldeno://internal/leave-a-review"))

        landsOnMain(open("zaldeno://internal/anything"))
        // An unknown path still lands on main and is kept in deeplink_prefs under
        // pending_deeplink, ending with the link's own path.
        assertTrue(app.getSharedPreferences("deeplink_prefs", 0).getString("pending_deeplink", null)!!.endsWith("/anything"))
    }

    /** The start-game link loads the game page, also while the page shows one of its subpages. */
    @Test
    fun startGameLink_loadsTheGame_alsoFromItsSubpage() = AppStart().use { run ->
        started(run)
        val page = shadowOf(WebViewFragment.preloadedWebView!!)
        assertTrue(page.lastLoadedUrl!!.endsWith("?preloading=1")) // the start keeps its preloaded page
        val game = landsOnMain(open("zaldeno://internal/startgame"))
        // open only records the start; delivering that intent to the running MainActivity is what
        // makes it load the URL.
        run.controller.newIntent(game)
        val url = game.getStringExtra("navigate_to_url")!!
        assertEquals(url, page.lastLoadedUrl)

        // A route fragment on the same page acts as a subpage; the next start-game link must load
        // the bare game URL again rather than stay there.
        WebViewFragment.preloadedWebView!!.loadUrl("$url#/level/2")
        run.controller.newIntent(landsOnMain(open("zaldeno://internal/startgame")))
        assertEquals(url, page.lastLoadedUrl)
    }

    @Test
    fun retargetLink_storesTheCampaign_andAMalformedDurationStoresNone() = AppStart().use { run ->
        started(run)
        // duration=7 is accepted and makes spring the active campaign; with 7d the autumn campaign
        // must not become active.
        landsOnMain(open("zaldeno://internal/home?action=retarget&name=spring&duration=7"))
        assertEquals("spring", RetargetingCampaign.getActiveCampaignName(app))
        landsOnMain(open("zaldeno://internal/home?action=retarget&name=autumn&duration=7d"))
        assertNotEquals("autumn", RetargetingCampaign.getActiveCampaignName(app))
    }

    @Test
    fun subLink_withNativeBilling_goesToThePage() = AppStart().use { run ->
        started(run)
        // With billing_mode on, the sub link is expected to hand over to the page instead of
        // showing the SDK paywall.
        RemoteConfig.putBoolean("billing_mode", true)
        val link = open("zaldeno://internal/sub")
        assertTrue(link.isFinishing)
        val page = shadowOf(WebViewFragment.preloadedWebView!!)
        // The link went to the page, then the page's own paywall was asked for
        assertTrue(run.idleUntil(20) { page.lastEvaluatedJavascript?.contains("{\"event\":\"showPaywall\",\"response\":\"deeplink\"}") == true })
        // Handled by the page, the link leaves nothing pending in deeplink_prefs.
        assertEquals(null, app.getSharedPreferences("deeplink_prefs", 0).getString("pending_deeplink", null))
    }

    @Test
    fun subLink_showsThePremiumPaywall_andCloses() = AppStart().use { run ->
        started(run)
        // Keeping the paywall open lets displayPaywall and the current presentation be read.
        run.userClosesPaywall = false
        val link = open("zaldeno://internal/sub")
        assertTrue(run.idleUntil { run.displayPaywall() != null })
        assertEquals("premium_button", PLYPresentationViewController.current?.presentation?.placementId)
        assertTrue(link.isFinishing)
    }

    @Test
    fun sdkLink_opensItsPlacement() = AppStart().use { run ->
        started(run)
        run.userClosesPaywall = false
        val link = open("zaldeno://internal/ply/placements/deeplink")
        assertTrue(link.isFinishing)
        assertTrue(run.idleUntil { run.displayPaywall() != null })
        assertEquals("deeplink", PLYPresentationViewController.current?.presentation?.placementId)
    }

    @Test
    fun subLink_beforeTheSdkIsReady_isRetriedUntilItIs() = AppStart().use { run ->
        run.userClosesPaywall = false
        // launch rather than launchToWebApp, so the link arrives while the SDK is still starting;
        // the link screen stays open until a retry shows the paywall, and only then finishes.
        run.launch()
        val link = open("zaldeno://internal/sub")
        assertFalse(link.isFinishing)
        assertTrue(run.idleUntil(60) { run.displayPaywall() != null })
        assertEquals("premium_button", PLYPresentationViewController.current?.presentation?.placementId)
        assertTrue(link.isFinishing)
    }
}
