/*
 * Declares a documented annotation with no members for types and methods, recorded in class files
 * but not visible through reflection at runtime.
 */
package unnamed

import java.lang.annotation.Documented
import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

@DeclaresTargets
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE, ElementType.METHOD)
@DeclaresDocumented
@DeclaresRetention
annotation class kp7
