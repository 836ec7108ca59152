/*
 * Declares an open internal subclass of DefaultSuperclass that adds no members.
 */
package unnamed

internal open class DefaultSubclass : DefaultSuperclass()
