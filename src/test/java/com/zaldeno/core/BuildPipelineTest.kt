/*
 * Builds ColdStartActivity through Robolectric with no intent extras, then checks that it finishes
 * at once and that the app_name string resource resolves to non-empty text.
 */
package com.zaldeno.core

import com.zaldeno.core.activity.ColdStartActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildPipelineTest {
    @Test
    fun coldStartActivity_withoutRestartDetails_givesUp() {
        val activity = Robolectric.buildActivity(ColdStartActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
        assertTrue(activity.getString(R.string.app_name).isNotEmpty())
    }
}
