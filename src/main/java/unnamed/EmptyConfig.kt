/*
 * A BaseConfig subclass that declares no members of its own.
 */
package unnamed

public class EmptyConfig : BaseConfig()
