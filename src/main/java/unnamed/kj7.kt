/*
 * Declares an annotation with no members, kept at runtime for reflection.
 */
package unnamed

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

@j47
@Retention(RetentionPolicy.RUNTIME)
annotation class kj7
