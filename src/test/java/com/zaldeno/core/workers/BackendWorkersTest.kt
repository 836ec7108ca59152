package com.zaldeno.core.workers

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
import unnamed.BackendTestSupport
import unnamed.BackendTestSupport.app
import unnamed.PurchasePostQueue
import unnamed.SubscriptionTask

@RunWith(RobolectricTestRunner::class)
class BackendWorkersTest {
    private lateinit var stub: BackendStub

    @Before fun setUp() { stub = BackendTestSupport.startBackend() }
    @After fun tearDown() = stub.stop()

    @Test
    fun subscriptionPost_rejectedByTheBackend_isNotQueued() {
        BackendTestSupport.registerUser(stub)
        val result = runBlocking { SubscriptionTask(app).postOrQueue("token-c", JSONObject().put("product_id", "monthly")) }
        // postOrQueue reports the rejection as the failure of its Result, not as a thrown
        // exception.
        assertEquals("rejected", result.exceptionOrNull()?.message)
        assertTrue(PurchasePostQueue.readQueue(app).isEmpty())
    }
}
