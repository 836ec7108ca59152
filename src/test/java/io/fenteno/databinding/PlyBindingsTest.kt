/*
 * Inflates each Ply layout through its generated binding under an AppCompat light theme. Binding
 * inflate throws when a view it looks up is missing, so reaching the count check means all nine
 * layouts match their bindings.
 */
package io.fenteno.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import io.fenteno.FentenoTestSupport.app
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlyBindingsTest {
    @Test
    fun everyPlyLayout_hasTheViewsItsBindingLooksUp() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light))
        val roots = listOf(
            PlyActivityBinding.inflate(inflater).root,
            PlyFlowActivityBinding.inflate(inflater).root,
            PlyActivityWebviewBinding.inflate(inflater).root,
            PlyTemplateViewBinding.inflate(inflater).root,
            PlyTemplateTvViewBinding.inflate(inflater).root,
            PlyFragmentTvTemplateBinding.inflate(inflater).root,
            PlyFlowModalFragmentBinding.inflate(inflater).root,
            PlyFlowDialogFragmentBinding.inflate(inflater).root,
            PlyRedemptionProgressDialogFragmentBinding.inflate(inflater).root
        )
        // The count only guards that no binding was dropped from the list; the real check is that
        // every inflate returned.
        assertEquals(9, roots.size)
    }
}
