/*
 * Declares an open Error subclass that only takes a message.
 */
package unnamed

open class kq4(message: String) : Error(message)
