package unnamed

data class InboxMessage(
        val id: Int,
        val read_at: String?,
        val created_at: String,
        val title: String,
        val message: String
) {
    /**
     * Output is labelled Message, not the class name InboxMessage.
     */
    override fun toString(): String =
        "Message(id=$id, read_at=$read_at, created_at=$created_at, title=$title, message=$message)"
}
