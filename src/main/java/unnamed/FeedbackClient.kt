/*
 * Sends a rating and an optional message, with the app version, as JSON over HTTP and turns the
 * reply into a Result holding the new feedback id. submitFeedback builds the body and posts it on
 * the IO dispatcher. It then hands the status code and body to parseResponse, which maps failure
 * statuses to user-facing messages. A network IOException becomes NO_CONNECTION. Other exceptions
 * are not caught.
 */
package unnamed

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FeedbackClient(context: WebAppHost) {
    data class Feedback(val rating: Int, val message: String?)

    /**
     * Assigning the WebAppHost here compiles only because it is a Context subtype.
     */
    private val context: Context = context

    private val client = HttpClientHolder.client()

    suspend fun submitFeedback(feedback: Feedback): Result<Long> = withContext(Dispatchers.IO) {
        return@withContext try {
            val body = JSONObject()
                .put("rating", feedback.rating)
                .put("message", feedback.message)
                .put("app_version", getAppVersion())
            val response = client.postFeedback(context, body.toString())
            return@withContext parseResponse(response.code, response.body)
        } catch (ignored: IOException) {
            Result.failure(Exception(NO_CONNECTION))
        }
    }

    /**
     * Any lookup failure gives null, which leaves app_version out of the request.
     */
    private fun getAppVersion(): String? {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (ignored: Exception) {
            null
        }
    }

    companion object {
        const val MAX_MESSAGE_LENGTH = 2000

        const val REJECTED = "The server rejected the feedback"

        const val INVALID_RATING = "Rating must be a whole number from 1 to 5"

        const val NOT_REGISTERED = "Not registered yet, try again later"

        const val TOO_MANY_REQUESTS = "Too much feedback today, try again tomorrow"

        const val NO_CONNECTION = "No connection to the server"

        fun parseResponse(status: Int, body: String?): Result<Long> {
            // Only 201 counts as success. For example, status 404 yields "Server returned an
            // error: 404".
            if (status != 201) {
                val message = when (status) {
                    401 -> NOT_REGISTERED
                    422 -> REJECTED
                    429 -> TOO_MANY_REQUESTS
                    else -> "Server returned an error: $status"
                }
                return Result.failure(Exception(message))
            }

            return try {
                // A null or malformed body, or a missing or non-numeric "id", is caught and
                // becomes the generic unexpected-response failure.
                val json = JSONObject(body)
                val id = json.getLong("id")
                Result.success(id)
            } catch (e: Exception) {
                Result.failure(Exception("Unexpected response from the server"))
            }
        }
    }
}
