/*
 * Declares a documented annotation with no members, kept only in source, with an empty target
 * list.
 */
package unnamed

import java.lang.annotation.Documented
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

@DeclaresTargets
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target()
@DeclaresDocumented
@DeclaresRetention
@og8
annotation class km4
