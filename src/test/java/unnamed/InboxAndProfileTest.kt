/*
 * Checks the inbox flow against a local backend stub that is started before each test and stopped
 * after it. One registered user's id is used to assign the messages.
 */
package unnamed

import com.zaldeno.core.webapp.MarkMessageAsReadTask
import com.zaldeno.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxAndProfileTest {
    private lateinit var stub: BackendStub
    private lateinit var user: BackendStub.User

    @Before
    fun setUp() {
        // The stub must be running before registerUser, which registers the user against that
        // stub.
        stub = BackendTestSupport.startBackend()
        user = BackendTestSupport.registerUser(stub)
    }

    @After
    fun tearDown() = stub.stop()

    @Test
    fun theInboxListsTwoMessagesAndMarksOneRead() = runBlocking {
        val app = BackendTestSupport.app
        val first = stub.addMessage(user.id, "Welcome", "Hello")
        stub.addMessage(user.id, "News", "Level 2 is out")
        // A message addressed to another user must not appear in this user's inbox.
        stub.addMessage("someone-else", "Not yours", "-")

        assertTrue(MarkMessageAsReadTask(app).markAsRead(first))
        // An id the stub never issued reports false instead of throwing.
        assertFalse(MarkMessageAsReadTask(app).markAsRead(99))

        val inbox = MessageRepository(app).fetchMessages().getOrThrow()
        // Both of the user's messages are listed in insertion order. After the first is marked
        // read only one is unread, and the second still has no read time.
        assertEquals(listOf("Welcome", "News"), inbox.messages!!.map { it.title })
        assertEquals(1, inbox.unreadCount)
        assertNull(inbox.messages!![1].read_at)
    }
}
