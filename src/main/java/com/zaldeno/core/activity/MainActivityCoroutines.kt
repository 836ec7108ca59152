package com.zaldeno.core.activity

import android.util.Log
import com.calrodor.deviceinfo.DataCollector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import unnamed.AppConfig
import unnamed.AppLog
import unnamed.BannerAd
import unnamed.LoadingFragment
import unnamed.NetworkProbe
import unnamed.RemoteConfig
import unnamed.ServerConfig
import unnamed.WebViewFragment
import unnamed.reloadInterstitialAd
import kotlin.coroutines.coroutineContext

// The coroutine bodies that MainActivity launches.

/** Loads both banners and the interstitial. */
internal suspend fun LoadAdsCoroutine(activity: MainActivity) {
    MainActivity.getBanner(activity)?.let { if (!it.isDisplayed() && !it.isLoading()) BannerAd.load(it) }
    MainActivity.getSmallBanner(activity)?.let { if (!it.isDisplayed() && !it.isLoading()) BannerAd.load(it) }
    AppConfig.reloadInterstitialAd(activity)
}

/** A navigation to a deep-link URL keeps the on-focus paywall away from that visit. */
internal suspend fun WebViewNavigationCoroutine(activity: MainActivity) {
    if (activity.intent?.getStringExtra("navigate_to_url") != null) {
        RemoteConfig.putBoolean("skip_onfocus_paywall", true)
    }
}

/** Retries the connection with backoff; then shows the web app, or the blocking no-internet UI. */
internal suspend fun RetryNavigationCoroutine(activity: MainActivity, url: String?) {
    if (activity.checkNetworkWithRetry()) {
        activity.isConnected = true
        activity.navigateToWebViewFragment(url)
    } else {
        activity.isConnected = false
        activity.showBlockingNoInternet("navigate")
    }
}

/** Collects the device's properties with the collector key from the manifest (DATA_COLLECTOR_KEY). */
internal suspend fun DeviceInfoCoroutine(activity: MainActivity) {
    val key = ServerConfig.metaString(activity, "com.zaldeno.core.DATA_COLLECTOR_KEY") ?: return
    val collector = DataCollector(key)
    collector.registerCallback { json ->
        AppLog.debug("[MainActivity] Device info collected: ${json.optJSONObject(DataCollector.DATA)?.length() ?: 0} property groups")
    }
    collector.collectStats()
}

/** After the connection came back, the page is asked to refresh its data. */
internal suspend fun ConnectionRestoredCoroutine(activity: MainActivity) {
    WebViewFragment.refreshWebPage()
}

/** Re-checks the connection after a network change: recovery, or the no-internet UI. */
internal suspend fun NetworkCheckCoroutine(activity: MainActivity) {
    val wasConnected = activity.isConnected
    if (activity.checkNetworkWithRetry()) {
        if (!wasConnected) activity.onConnectionRestored()
        return
    }
    activity.isConnected = false
    Log.w("WSK (WebShellKit)", "[MainActivity] 📵 No internet after a network change")
    if (LoadingFragment.isLoadingInProgress() || activity.isLoadingFragmentVisible()) {
        activity.showBlockingNoInternet("callback")
    } else {
        activity.showNoInternetBanner("callback")
    }
}

/** The first reachability check after start: a network that can't reach the server starts the network check. */
internal suspend fun NetworkSetupCoroutine(activity: MainActivity) {
    if (!NetworkProbe.probe(activity)) {
        AppLog.debug("[MainActivity] Server not reachable at start - checking the network")
        withContext(Dispatchers.Main) { activity.startNetworkCheck() }
    }
}

/** Every 20 seconds while resumed: a change between reachable and unreachable starts the network check. */
internal suspend fun HeartbeatCoroutine(activity: MainActivity) {
    while (coroutineContext.isActive) {
        delay(MainActivity.CONNECTIVITY_HEARTBEAT_MS)
        val reachable = withContext(Dispatchers.IO) { NetworkProbe.probe(activity) }
        if (reachable != activity.isConnected) activity.startNetworkCheck()
    }
}
