/*
 * Checks StrUtil: an upper-snake name becomes camelCase with digit groups kept, and an int array
 * prints as bracketed text.
 */
package com.calrodor.deviceinfo

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class StrUtilTest {
    @Test
    fun buildFieldNamesAndValues_becomeKeysAndText() {
        assertEquals("supported64BitAbis", StrUtil.toCamelCase("SUPPORTED_64_BIT_ABIS", Locale.ROOT))
        assertEquals("[1, 2]", StrUtil.asString(intArrayOf(1, 2)))
    }
}
