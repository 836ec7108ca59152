package com.zaldeno.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import com.zaldeno.core.webapp.WebAppInterface
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import unnamed.LoadingFragment
import unnamed.WebViewFragment
import unnamed.ZaldeNo

/** The app's start, as the README's start command runs it: it prints what the user sees and saves a picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun launcher_runsTheSplash_toTheWebAppWithTheBridge() {
        AppStart().use { run ->
            run.launch()
            // Right after setup, the splash fragment is the visible one.
            assertTrue(run.shownFragment is LoadingFragment)
            assertTrue("web app shown", run.runUntil { run.shownFragment is WebViewFragment })
            val webView = shadowOf(WebViewFragment.preloadedWebView!!)
            println("Activity: ${run.activity.javaClass.simpleName}; fragment: ${run.shownFragment?.javaClass?.simpleName}; " +
                "URL: ${webView.lastLoadedUrl}; JavaScript interface BAS: ${webView.getJavascriptInterface("BAS")?.javaClass?.name}")
            assertTrue(webView.lastLoadedUrl!!.startsWith("http://localhost:${run.webApp!!.port}/"))
            assertTrue(webView.getJavascriptInterface("BAS") is WebAppInterface)
            assertEquals(1, run.backend!!.users.size)
            savePicture(run, "app-start.png")
        }
    }

    @Test
    fun withoutNetwork_theSplashShowsTheOfflineState() {
        AppStart(online = false).use { run ->
            run.launch()
            val status = run.activity.findViewById<TextView>(com.zaldeno.core.R.id.statusTextView)
            // The shadow network has no INTERNET capability, so within 20 s the status text must
            // change to the no-internet string.
            assertTrue(run.runUntil(20) { status.text.toString() == run.activity.getString(com.zaldeno.core.R.string.no_internet_connection) })
            assertTrue(run.shownFragment is LoadingFragment)
            println("Offline: ${run.activity.javaClass.simpleName}; fragment: ${run.shownFragment?.javaClass?.simpleName}; status: ${status.text}")
            savePicture(run, "app-start-offline.png")
        }
    }

    /** The SDK's start never calls back: after its 15 s the splash gives up on it and goes on to the web app. */
    @Test
    fun sdkStartThatNeverAnswers_isGivenUpAfterItsTimeout() {
        // The test holds ZaldeNo.startMutex for the whole run, so anything that tries to lock it
        // stays suspended; the unlock happens only in finally.
        runBlocking { ZaldeNo.startMutex.lock() }
        try {
            AppStart().use { run ->
                run.launch()
                assertTrue(run.runUntil(60) { ShadowLog.getLogs().any { it.msg.contains("ZaldeNo.start() failed or timed out (timedOut=true)") } })
                assertTrue("web app shown", run.runUntil { run.shownFragment is WebViewFragment })
            }
        } finally {
            // The children of ZaldeNo's scope are cancelled before the unlock, so coroutines
            // suspended in this run are stopped instead of being resumed in later tests.
            ZaldeNo.scope.coroutineContext[Job]!!.children.forEach { it.cancel() }
            ZaldeNo.startMutex.unlock()
        }
    }

    private fun savePicture(run: AppStart, name: String) {
        val root = run.activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap, which rejects a zero width or height, from throwing
        // when the window was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; PNG is lossless, so the quality argument
        // has no effect.
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the window: target/$name")
    }
}
