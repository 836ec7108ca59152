package unnamed

/** Base of the app's sealed state types (ConsentState). */
abstract class BaseState
