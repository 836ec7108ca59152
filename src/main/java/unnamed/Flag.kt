/*
 * Holds one immutable boolean, exposed to Java as a plain public field.
 */
package unnamed

class Flag(@JvmField val enabled: Boolean)
