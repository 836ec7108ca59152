/*
 * A failure listener for Play services tasks that turns each reported exception into a new
 * NullPointerException, dropping the original.
 */
package unnamed

import com.google.android.gms.tasks.OnFailureListener

/**
 * onFailure always throws NullPointerException.
 */
internal class ThrowingFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        throw NullPointerException()
    }
}
