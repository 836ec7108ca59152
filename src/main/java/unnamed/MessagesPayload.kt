package unnamed

import com.google.gson.annotations.SerializedName

/** The inbox as GET /api/messages answers it. */
data class MessagesPayload(
    val messages: List<InboxMessage>?,
    @SerializedName("unread_count") val unreadCount: Int
)
