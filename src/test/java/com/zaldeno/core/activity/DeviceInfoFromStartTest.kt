package com.zaldeno.core.activity

import com.zaldeno.core.AppStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** With the manifest's DATA_COLLECTOR_KEY, the app's start runs the device-info collector and it collects. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoFromStartTest {
    @Test
    fun startWithCollectorKey_collectsTheDeviceInfo() {
        AppStart().use { run ->
            run.setMeta("com.zaldeno.core.DATA_COLLECTOR_KEY", "collector-key")
            run.launch()
            val collected = Regex("""\[MainActivity] Device info collected: ([1-9]\d*) property groups""")
            assertTrue(run.runUntil(60) { ShadowLog.getLogsForTag("BAS (ZaldeNo)").any { collected.matches(it.msg) } })
        }
    }
}
