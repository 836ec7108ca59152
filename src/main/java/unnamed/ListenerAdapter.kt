package unnamed

/** Adapter told apart by [kind]; as a value supplier it hands out itself. */
class ListenerAdapter(@JvmField val kind: Int) : () -> ListenerAdapter {
    override fun invoke(): ListenerAdapter = this
}
