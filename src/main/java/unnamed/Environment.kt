package unnamed

/** The input of NullCheckFunction; it holds nothing. */
class Environment
