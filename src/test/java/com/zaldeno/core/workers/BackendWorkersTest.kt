package com.zaldeno.core.workers

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.zaldeno.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AppEventQueue
import unnamed.BackendTestSupport
import unnamed.BackendTestSupport.app
import unnamed.PurchaseEventSender
import unnamed.PurchasePostQueue
import unnamed.RemoteConfig
import unnamed.RetryQueue
import unnamed.SubscriptionTask

@RunWith(RobolectricTestRunner::class)
class BackendWorkersTest {
    private lateinit var stub: BackendStub

    @Before fun setUp() { stub = BackendTestSupport.startBackend() }
    @After fun tearDown() = stub.stop()

    private fun logTwoEvents() {
        AppEventQueue.logEvent(app, "level_started", JSONObject().put("level", 3))
        AppEventQueue.logEvent(app, "level_won", JSONObject())
        BackendTestSupport.waitFor("two queued events") { AppEventQueue.getQueuedEvents(app).length() == 2 }
    }

    @Test
    fun appEvents_twoEventsReachTheBackendAndLeaveTheQueue() {
        val user = BackendTestSupport.registerUser(stub)
        logTwoEvents()

        assertEquals(WorkInfo.State.SUCCEEDED, BackendTestSupport.runWork("app_events_upload")?.state)
        assertEquals(listOf("level_started", "level_won"), stub.events.map { it["name"].asString })
        assertEquals(user.id, stub.events[0]["user_id"].asString)
        assertEquals(3, stub.events[0]["params"].asJsonObject["level"].asInt)
        assertEquals(0, AppEventQueue.getQueuedEvents(app).length())
    }

    @Test
    fun appEvents_aServerErrorKeepsThemQueuedForARetry() {
        BackendTestSupport.registerUser(stub)
        stub.failNext("/api/events", 503)
        logTwoEvents()

        val run = BackendTestSupport.runWork("app_events_upload")!!
        assertEquals(WorkInfo.State.ENQUEUED, run.state)
        assertEquals(1, run.runAttemptCount)
        assertTrue(stub.events.isEmpty())
        assertEquals(2, AppEventQueue.getQueuedEvents(app).length())
    }

    @Test
    fun purchaseEvent_thatFails_isSentAgainByTheRetryWorker() {
        BackendTestSupport.registerUser(stub)
        RemoteConfig.putDouble("arpu", 2.5)
        stub.failNext("/api/events", 500)
        runBlocking { PurchaseEventSender(app, FirebaseAnalytics.getInstance(app)).logPurchasedEvent(this).join() }
        assertEquals(1, RetryQueue.getPending(app).size)
        assertTrue(stub.events.isEmpty())

        BackendTestSupport.runWork("purchase_event_retry_work")
        BackendTestSupport.waitFor("the purchase event's resend") { RetryQueue.getPending(app).isEmpty() }
        val event = stub.events.single()
        assertEquals("purchase", event["name"].asString)
        assertEquals(2.5, event["params"].asJsonObject["value"].asDouble, 0.0)
        assertTrue(RemoteConfig.getBoolean("triggered_purchased_event"))
    }

    @Test
    fun subscriptionPosts_twoFailedPostsAreQueued_andTheWorkerDeliversThem() {
        BackendTestSupport.registerUser(stub)
        val task = SubscriptionTask(app)
        for (token in listOf("token-a", "token-b")) {
            stub.failNext("/api/subscriptions", 503)
            val post = JSONObject().put("purchase_token", token).put("product_id", "monthly")
            assertTrue(runBlocking { task.postOrQueue(token, post) }.isFailure)
        }
        // Their 30 s have passed; the newest (token-b) is tried first and fails once more.
        PurchasePostQueue.saveQueue(app, PurchasePostQueue.readQueue(app).map { it.copy(nextRetryTime = 0L) })
        stub.failNext("/api/subscriptions", 500)

        BackendTestSupport.runWork("subscription_post_retry_work")
        assertEquals(listOf("token-a"), stub.subscriptionPosts.map { it["purchase_token"].asString })
        val left = PurchasePostQueue.readQueue(app).single()
        assertEquals("token-b", left.purchaseToken)
        assertEquals(1, left.retryCount)
        // and the worker comes back for it
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("subscription_post_retry_work").get().single().state)
    }

    @Test
    fun subscriptionPost_rejectedByTheBackend_isNotQueued() {
        BackendTestSupport.registerUser(stub)
        val result = runBlocking { SubscriptionTask(app).postOrQueue("token-c", JSONObject().put("product_id", "monthly")) }
        assertEquals("rejected", result.exceptionOrNull()?.message)
        assertTrue(PurchasePostQueue.readQueue(app).isEmpty())
    }
}
