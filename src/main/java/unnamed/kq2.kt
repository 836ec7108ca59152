/*
 * Declares a documented annotation with no members, recorded in class files but not kept at
 * runtime.
 */
package unnamed

import java.lang.annotation.Documented
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

@Documented
@Retention(RetentionPolicy.CLASS)
@DeclaresDocumented
@DeclaresRetention
@cm7
@og8
annotation class kq2
