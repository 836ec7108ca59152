package unnamed

/** Context that CallbackPair carries beside its callbacks; it holds nothing itself. */
class CallbackContext
