/*
 * A BaseEntry subclass that declares no members of its own.
 */
package unnamed

public class Placeholder : BaseEntry()
