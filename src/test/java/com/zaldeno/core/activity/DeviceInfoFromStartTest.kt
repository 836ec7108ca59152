package com.zaldeno.core.activity

import com.calrodor.deviceinfo.ActivityLifeCycleCallback
import com.zaldeno.core.AppStart
import io.fenteno.ext.Fenteno
import io.fenteno.views.presentation.PLYPresentationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import unnamed.WebViewFragment

/** The manifest's DATA_COLLECTOR_KEY decides whether the app's start runs the device-info collector. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoFromStartTest {
    private val collected = Regex("""\[MainActivity] Device info collected: (\d+) property groups""")
    private fun appLog() = ShadowLog.getLogsForTag("BAS (ZaldeNo)").map { it.msg }
    private fun collectorLog() = ShadowLog.getLogsForTag("com.calrodor.deviceinfo.DataCollectorTask").map { it.msg }

    @Test
    fun startWithCollectorKey_collectsTheDeviceGroupsIntoTheLog() {
        AppStart().use { run ->
            run.setMeta("com.zaldeno.core.DATA_COLLECTOR_KEY", "collector-key")
            run.userClosesPaywall = false
            run.launch()
            // As on Android, the main screen pauses under the onboarding paywall and resumes when it closes,
            // so the collector's activity tracker has the main screen for its GPU, WebView and mDNS loaders
            assertTrue("onboarding shown", run.runUntil(120) { ActivityLifeCycleCallback.getCurrentActivity() is PLYPresentationActivity })
            run.controller.pause().stop()
            Fenteno.closeDisplayedPresentations("user")
            run.controller.restart().resume()
            run.userClosesPaywall = true

            assertTrue("collected", run.runUntil(120) { appLog().any { collected.matches(it) } })
            // 24 groups read from Android, the 3 loaders' groups and the native one, and no errors group
            assertEquals(28, appLog().firstNotNullOf { collected.matchEntire(it) }.groupValues[1].toInt())
            assertTrue(collectorLog().containsAll(listOf("**** GPU success CALLBACK!!!", "**** WEB success CALLBACK!!!", "**** MDNS success CALLBACK!!!")))
        }
    }

    @Test
    fun startWithEmptyCollectorKey_skipsTheCollector() {
        AppStart().use { run ->
            run.setMeta("com.zaldeno.core.DATA_COLLECTOR_KEY", "")
            run.launch()
            assertTrue("web app shown", run.runUntil(120) { run.shownFragment is WebViewFragment })
            assertTrue(appLog().contains("[MainActivity] Device info collection skipped - DATA_COLLECTOR_KEY not configured"))
        }
    }
}
