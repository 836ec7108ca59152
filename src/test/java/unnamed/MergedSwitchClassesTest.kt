/*
 * Calls DispatchFunction and ContextReducer with different case numbers, where each number selects
 * a different behaviour of the same class. It checks the JSON built from a map and from a file,
 * how a status code and reply body become an Outcome, and how a coroutine context is folded with a
 * new element.
 */
package unnamed

import java.io.File
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MergedSwitchClassesTest {
    @Test
    fun casesBuildJsonParseRepliesAndFoldContexts() {
        // Case 25 turns a map of cache-item fields into a JSON string, and estimatedSize and
        // filePath must come through unchanged.
        val item = JSONObject(DispatchFunction(25).invoke(mapOf("category" to "cache", "name" to "App cache", "description" to "Temp files",
            "size" to 2048, "sizeFormatted" to "2 KB", "estimatedSize" to 1024, "filePath" to "/sdcard/a.tmp")) as String)
        assertEquals(listOf("cache", 1024, "/sdcard/a.tmp"), listOf(item["category"], item["estimatedSize"], item["filePath"]))
        val clip = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(10)) }
        // Case 22 describes a file by its name and its 10-byte size. A duration of 0 is given for
        // these bytes, which are not a playable clip.
        val media = JSONObject(DispatchFunction(22).invoke(clip) as String)
        assertEquals(listOf(clip.name, 10, 0), listOf(media["filename"], media["filesize"], media["duration"]))

        // Case 14 with status 201 keeps a 20-character token, but a five-character token becomes a
        // failure with a generic message. Status 429 gives the rate-limit message.
        val token = ContextReducer(14).invoke(201, """{"token":"abcdefghijklmnop1234","expires_at":"2030-01-01"}""") as Outcome<*>
        assertEquals("abcdefghijklmnop1234", (token.value as JSONObject).getString("token"))
        val shortToken = ContextReducer(14).invoke(201, """{"token":"short","expires_at":"2030-01-01"}""") as Outcome<*>
        assertEquals("Unexpected response from the server", (shortToken.value as Outcome.Failure).exception.message)
        val busy = ContextReducer(14).invoke(429, "") as Outcome<*>
        assertEquals("Too many requests, try again later", (busy.value as Outcome.Failure).exception.message)

        // Adding an element replaces the one with its key and keeps the interceptor outermost, as CoroutineContext.plus does
        val context = CoroutineName("a") + Dispatchers.Unconfined
        val folded = ContextReducer(4).invoke(context, CoroutineName("b"))
        assertEquals(context + CoroutineName("b"), folded)
        // Looking up the interceptor key on the folded context finds Unconfined.
        assertEquals(Dispatchers.Unconfined, (folded as kotlin.coroutines.CoroutineContext)[ContinuationInterceptor])
    }
}
