package unnamed

/** A billing event handed on with its payload; DispatchFunction case 0 reads the payload's value. */
class BillingEvent(@JvmField val payload: Payload) {
    class Payload(@JvmField val value: Any?)
}

/** A state read at one moment (DispatchFunction case 2). */
class StateSnapshot(val value: Any?)

object StateMappers {
    /** The value the snapshot holds. */
    @JvmStatic fun map(snapshot: StateSnapshot): Any? = snapshot.value
}

/** The receiver of a scope block that DispatchFunction case 8 refuses. */
interface ScopeReceiver

/** Thrown for a case that is not supported; [code] tells which. */
class NotSupportedError(val code: Int) : UnsupportedOperationException("Not supported: $code")

/** A component that DispatchFunction case 27 names by its class. */
interface NamedComponent
