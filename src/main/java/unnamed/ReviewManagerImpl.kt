package unnamed

import android.content.Context
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Play in-app review (com.google.android.play:review) under the names the code gives the library's
 * built classes: the review manager over the client of the Play Store's review service.
 */
class ReviewServiceClient(val context: Context)

class ReviewManagerImpl(client: ReviewServiceClient) : ReviewManager by ReviewManagerFactory.create(client.context)

typealias ReviewInfo = com.google.android.play.core.review.ReviewInfo
