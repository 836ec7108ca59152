/*
 * Implements Mapping over Any? with no body, so every member comes from the interface itself.
 */
package unnamed

class IdentityMapping : Mapping<Any?, Any?>
