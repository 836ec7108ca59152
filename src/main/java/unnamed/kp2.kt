/*
 * Declares an annotation with no members, kept at runtime and marked cm7.
 */
package unnamed

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

@Retention(RetentionPolicy.RUNTIME)
@cm7
annotation class kp2
