package unnamed

/** Object that Registry locks on. */
class LockObject
