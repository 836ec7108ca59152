package com.zaldeno.core.workers

import android.content.Context
import android.util.Base64
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.zaldeno.core.AppStart
import java.io.File
import java.util.UUID
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.AppEventQueue
import unnamed.BackendTestSupport.app
import unnamed.NativeBillingManager
import unnamed.PaidStore
import unnamed.PurchasePostQueue
import unnamed.InstallReferrerReader
import unnamed.RemoteConfig
import unnamed.RetryQueue
import unnamed.WebViewFragment

/** The backend jobs from the app's start, against the backend stand-in: what the app and the stand-in hold afterwards. */
@RunWith(RobolectricTestRunner::class)
class BackendFromStartTest {
    private lateinit var run: AppStart
    private val backend get() = run.backend!!
    private val webView get() = WebViewFragment.preloadedWebView!!
    private val bas get() = run.bas

    private fun started(first: AppStart.() -> Unit = {}) {
        NativeBillingManager.store = null
        run = AppStart().apply(first).launchToWebApp()
    }

    @After
    fun stop() {
        NativeBillingManager.store = null
        if (::run.isInitialized) run.close()
    }

    private fun queuedNames(): List<String> = AppEventQueue.getQueuedEvents(app).let { events -> (0 until events.length()).map { events.getJSONObject(it).getString("name") } }

    /**
     * Runs the unique work that the app enqueued (its delay met, and online its network) once it has reached the scheduler,
     * and waits for the end of this run: null when the run replaced itself with its next request. Offline, gives what
     * the work is after 3 s.
     */
    private fun runWork(name: String, online: Boolean = true): WorkInfo? {
        val workManager = WorkManager.getInstance(app)
        var id: UUID? = null
        var attempts = 0
        assertTrue("work $name enqueued", run.runUntil(30) {
            val enqueued = workManager.getWorkInfosForUniqueWork(name).get().firstOrNull { it.state == WorkInfo.State.ENQUEUED }
            id = enqueued?.id
            attempts = enqueued?.runAttemptCount ?: 0
            id != null && runCatching {
                WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(id!!)
                if (online && enqueued!!.constraints.requiredNetworkType != NetworkType.NOT_REQUIRED) connected(name)
            }.isSuccess
        })
        if (!online) return run.runUntil(3) { false }.let { workManager.getWorkInfoById(id!!).get() }
        var info: WorkInfo? = null
        // A retried work is enqueued again with one more attempt
        assertTrue("work $name ran", run.runUntil(60) {
            info = workManager.getWorkInfoById(id!!).get()
            info.let { it == null || it.state.isFinished || it.runAttemptCount > attempts && it.state == WorkInfo.State.ENQUEUED }
        })
        return info
    }

    /** The device is online: the enqueued works [name] that wait for a connection get one. */
    private fun connected(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()
        .filter { it.state == WorkInfo.State.ENQUEUED }
        .forEach { runCatching { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id) } }

    /** The page logs two app events; the app queues them. */
    private fun pageLogsTwoEvents() {
        bas.triggerEvent("level_started")
        bas.triggerEventWithData("level_won", "{\"level\":3}")
        assertTrue(run.runUntil(30) { queuedNames().containsAll(listOf("level_started", "level_won")) })
    }

    @Test
    fun registration_afterAServerError_registersAndStoresTheReply() {
        started {
            backend!!.failNext("/api/users", 500)
            // Play gave the install referrer on an earlier start
            app.getSharedPreferences(InstallReferrerReader.PREFS, Context.MODE_PRIVATE).edit().putString(InstallReferrerReader.KEY_REFERRER, "utm_source=play").commit()
        }
        assertTrue(run.runUntil(30) { backend.users.size == 1 && RemoteConfig.getString("bearer_token", "") != "" })
        val user = backend.users.values.single()
        assertEquals(app.packageName, user.packageName)
        assertEquals("utm_source=play", user.form["referrer"])
        assertEquals(user.token, RemoteConfig.getString("bearer_token"))
        assertEquals(user.id, RemoteConfig.getString("user_id"))
        // The manifest names a paywall SDK key: the app doesn't ask for native billing, and the mode is stored as a Boolean.
        assertEquals(null, user.form["native_billing"])
        assertFalse(RemoteConfig.getBoolean("billing_mode", true))
        assertFalse(RemoteConfig.getBoolean("is_entitled", true))
    }

    /** The backend has a build of two files; its full zip fails once, and the start gets the build through the sync. */
    @Test
    fun offlineBuild_isDownloadedAtTheStart() {
        val buildDir = File(app.filesDir, "offline_build")
        NativeBillingManager.store = null
        run = AppStart().apply {
            backend!!.buildFiles["index.html"] = "<html>app</html>".toByteArray()
            backend.buildFiles["js/app.js"] = "run()".toByteArray()
            backend.failNext("/api/build/latest/${app.packageName}.zip", 500)
        }.launch()
        assertTrue(run.runUntil(60) { RemoteConfig.getString("build_version") == "1" })
        assertEquals("<html>app</html>", File(buildDir, "index.html").readText())
        assertEquals("run()", File(buildDir, "js/app.js").readText())
        assertTrue(RemoteConfig.getBoolean("build_available"))
        // The page now comes from the build, which the run doesn't play: once the user has closed the onboarding paywall, the app is closed.
        assertTrue(run.runUntil(60) { ShadowLog.getLogs().any { it.msg.startsWith("[PaywallState] Paywall closed (onboarding)") } })
        run.controller.pause().stop().destroy()
    }

    /** The backend asks the new user for an integrity token; the app sends the Play Integrity token for the manifest's cloud project. */
    @Test
    fun integrityToken_isSentAfterRegistration() {
        started { setMeta("com.zaldeno.core.CLOUD_PROJECT_NUMBER", "123456") }
        val user = backend.users.values.single()
        assertTrue(run.runUntil(30) { backend.integrityTokens.containsKey(user.id) })
        val record = JSONObject(String(Base64.decode(backend.integrityTokens.getValue(user.id), Base64.DEFAULT)))
        assertEquals(123456L, record.getLong("cloud_project_number"))
        assertEquals(app.packageName, record.getString("package_name"))
    }

    /** A game's end reaches the backend encrypted; its plain payload, with the push and integrity tokens, goes to no log. */
    @Test
    fun gameStop_logsNoPlainPayload() {
        started { setMeta("com.zaldeno.core.CLOUD_PROJECT_NUMBER", "123456") }
        bas.startGame("Puzzle", "game-9")
        assertTrue(run.runUntil(30) { backend.gameSessions.containsKey("game-9") })
        bas.stopGame("game-9", 50)
        assertTrue(run.pageGets("reportSuccess(\"stopGame\", true)"))
        assertEquals(50, backend.gameSessions["game-9"]!!["score"].asInt)
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("push_notification_token") })
    }

    /** On resume, half an hour after the last check, the app stores the backend's entitlement; sooner it asks nothing. */
    @Test
    fun entitlementCheckOnResume() {
        started()
        backend.entitled = true
        backend.validUntil = "2099-01-01T00:00:00Z"
        RemoteConfig.putLong(0L, "last_entitlement_check")
        run.controller.pause().resume()
        assertTrue(run.pageGets("{\"event\":\"entitlementUpdate\",\"response\":{\"entitled\":true,\"validUntil\":\"2099-01-01T00:00:00Z\"}"))
        assertTrue(RemoteConfig.getBoolean("is_entitled", false))

        backend.entitled = false
        run.controller.pause().resume()
        run.runUntil(3) { false }
        assertTrue(RemoteConfig.getBoolean("is_entitled", false))
    }

    @Test
    fun entitlementCheckOnResume_withATokenTheBackendDoesNotKnow_changesNothing() {
        started()
        RemoteConfig.putString("bearer_token", "unknown")
        RemoteConfig.putLong(0L, "last_entitlement_check")
        run.controller.pause().resume()
        assertTrue(run.runUntil(60) { ShadowLog.getLogs().any { it.msg.contains("Entitlement check failed: Entitlement check returned 401") } })
        assertFalse(RemoteConfig.getBoolean("is_entitled", false))
        assertEquals(0L, RemoteConfig.getLong("last_entitlement_check", -1L))
    }

    /**
     * The page's events are uploaded by the worker: offline it waits for a connection, and a server error keeps them
     * queued until a later run takes them.
     */
    @Test
    fun appEvents_queuedByThePage_areUploadedByTheWorker() {
        started()
        pageLogsTwoEvents()
        val offline = runWork("app_events_upload", online = false)!!
        assertEquals(WorkInfo.State.ENQUEUED to 0, offline.state to offline.runAttemptCount)
        assertTrue(backend.events.isEmpty())
        backend.failNext("/api/events", 503)
        val failed = runWork("app_events_upload")!!
        assertEquals(WorkInfo.State.ENQUEUED, failed.state)
        assertTrue(backend.events.isEmpty())
        assertTrue(queuedNames().containsAll(listOf("level_started", "level_won")))

        assertEquals(WorkInfo.State.SUCCEEDED, runWork("app_events_upload")?.state)
        val sent = backend.events.filter { it["name"].asString in setOf("level_started", "level_won") }
        assertEquals(listOf("level_started", "level_won"), sent.map { it["name"].asString })
        assertEquals(backend.users.values.single().id, sent[0]["user_id"].asString)
        assertEquals(3, sent[1]["params"].asJsonObject["level"].asInt)
        assertTrue(queuedNames().isEmpty())
    }

    /** A paid purchase whose event the backend fails is sent again by the retry worker. */
    @Test
    fun purchaseEvent_thatFails_isSentAgainByTheRetryWorker() {
        started()
        NativeBillingManager.store = PaidStore()
        backend.failNext("/api/events", 500)
        bas.purchase("coins_100", "onboarding", "a")
        assertTrue(run.pageGets("reportSuccess(\"purchase\""))
        assertTrue(run.runUntil(30) { RetryQueue.getPending(app).size == 1 })
        assertTrue(backend.events.none { it["name"].asString == "purchase" })

        runWork("purchase_event_retry_work")
        assertTrue(run.runUntil(30) { RetryQueue.getPending(app).isEmpty() })
        val event = backend.events.single { it["name"].asString == "purchase" }
        assertEquals(RemoteConfig.getDouble("arpu", 1.0), event["params"].asJsonObject["value"].asDouble, 0.0)
        assertTrue(RemoteConfig.getBoolean("triggered_purchased_event"))
    }

    /** Two paid purchases whose POSTs fail are queued; the retry worker delivers one and keeps the other for later. */
    @Test
    fun purchasePosts_thatFail_areQueued_andTheWorkerDeliversThem() {
        started()
        NativeBillingManager.store = PaidStore()
        backend.failNext("/api/subscriptions", 503)
        bas.purchase("coins_100", "onboarding", "a")
        assertTrue(run.runUntil(30) { PurchasePostQueue.readQueue(app).size == 1 })
        backend.failNext("/api/subscriptions", 503)
        bas.subscribe("premium", "monthly", "trial", "onboarding", "b")
        assertTrue(run.runUntil(30) { PurchasePostQueue.readQueue(app).size == 2 })
        assertTrue(backend.subscriptionPosts.isEmpty())

        // Their 30 s have passed; the newest (premium) is tried first and fails once more.
        PurchasePostQueue.saveQueue(app, PurchasePostQueue.readQueue(app).map { it.copy(nextRetryTime = 0L) })
        backend.failNext("/api/subscriptions", 500)
        runWork("subscription_post_retry_work")
        assertEquals(listOf("token-coins_100"), backend.subscriptionPosts.map { it["purchase_token"].asString })
        val left = PurchasePostQueue.readQueue(app).single()
        assertEquals("token-premium", left.purchaseToken)
        assertEquals(1, left.retryCount)
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("subscription_post_retry_work").get().single().state)
    }

    /** Going to the background tells the page and uploads the queued events; coming back tells the page an entitlement that expired meanwhile. */
    @Test
    fun appForegroundObserver() {
        started()
        pageLogsTwoEvents()
        run.controller.pause().stop()
        assertTrue(run.pageGets("handleBasResponse({\"event\":\"pause\""))
        assertTrue(run.runUntil(60) { connected("app_events_upload"); backend.events.map { it["name"].asString }.containsAll(listOf("level_started", "level_won")) })

        RemoteConfig.putBoolean("is_entitled", true)
        RemoteConfig.putString("entitled_valid_until", "2020-01-01T00:00:00Z")
        run.controller.restart()
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("{\"event\":\"entitlementUpdate\",\"response\":{\"entitled\":false"))
        run.controller.resume()
    }
}
