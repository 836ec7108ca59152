/*
 * Checks game score submission against a backend stub, with client and stub given the same score
 * encryption key. Each test starts games with GameStarter to get session ids, stores scores with
 * StopGameTask, and then inspects what the stub recorded for each session. The second test also
 * checks when an integrity token is sent.
 */
package unnamed

import com.zaldeno.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameScoreTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        stub = BackendTestSupport.startBackend()
        BackendTestSupport.registerUser(stub)
        BackendTestSupport.setMeta(AesHexEncryption.KEY_SETTING, "shared-score-key")
        // Client metadata and stub share this key; the scores checked below are read back from the
        // stub.
        stub.scoreEncryptionKey = "shared-score-key"
    }

    @After
    fun tearDown() = stub.stop()

    @Test
    fun twoScoresReachTheBackendEncryptedAndAreStored() = runBlocking {
        val app = BackendTestSupport.app
        val first = GameStarter(app).start("Puzzle").getOrThrow()
        // An id passed by the caller becomes the session id as given.
        val second = GameStarter(app).start("Puzzle", "page-chosen-id").getOrThrow()
        assertEquals("page-chosen-id", second)

        // On success, store answers with the same session id.
        assertEquals(Result.success(first), StopGameTask(app).store("Puzzle", first, 120))
        assertEquals(Result.success(second), StopGameTask(app).store("Puzzle", second, 45))

        assertEquals(120, stub.gameSessions[first]!!["score"].asInt)
        assertEquals(45, stub.gameSessions[second]!!["score"].asInt)
    }

    @Test
    fun theIntegrityTokenIsAskedOnlyForScoresAtTheSessionsThreshold() = runBlocking {
        val app = BackendTestSupport.app
        BackendTestSupport.setMeta("com.zaldeno.core.CLOUD_PROJECT_NUMBER", "1234")
        // At threshold 100, score 99 falls below it and 100 meets it, so only the second session
        // may carry a token.
        stub.integrityThreshold = 100
        val low = GameStarter(app).start("Puzzle").getOrThrow()
        val high = GameStarter(app).start("Puzzle").getOrThrow()

        StopGameTask(app).store("Puzzle", low, 99).getOrThrow()
        StopGameTask(app).store("Puzzle", high, 100).getOrThrow()

        assertFalse(stub.gameSessions[low]!!.has("integrity_token"))
        assertTrue(stub.gameSessions[high]!!.has("integrity_token"))
    }
}
